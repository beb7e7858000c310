/*
 * Shows the company logo screen, records launch attribution from the incoming intent into the
 * static LaunchParameters fields, then after a delay from resources replaces itself with
 * LoadingActivity. processIntentExtras runs before the delay is scheduled, so values from the data
 * URI, a direct app link and the intent extras are all written before the hand-off. Only the
 * deferred app link lookup completes asynchronously and may write later. Later sources overwrite
 * earlier ones for the same field: URI query parameters, then extras, then a non-empty
 * AFFILIATE_ID resource for campaign.
 */
package com.fenrivel.base.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import bolts.AppLinks;

import com.adjust.sdk.Adjust;
import com.fenrivel.base.R;
import com.fenrivel.utils.console.Console;
import com.fenrivel.utils.environment.LaunchParameters;
import com.facebook.applinks.AppLinkData;

public class CompanyLogoActivity extends Activity {

    private final String TAG = "CompanyLogoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prepareView();
        processIntentExtras();

        // Delay in milliseconds before leaving this screen, read from an integer resource.
        int delayBetweenScreens = getResources().getInteger(R.integer.COMPANY_SCREEN_DELAY_MILLISECONDS);

        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so the runnable runs there; finish() then drops this screen from the back stack
        // so back from LoadingActivity does not return to the logo.
        new Handler().postDelayed(() -> {
            Intent intent = new Intent(this, LoadingActivity.class);
            // Together with overridePendingTransition(0,0), the hand-off shows no transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0,0);
            finish();
        }, delayBetweenScreens);
    }

    private void prepareView() {
        getWindow().setWindowAnimations(0);

        // A missing or failing layout is only logged; the activity stays with no content and the
        // timer still hands off to LoadingActivity.
        try {
            setContentView(R.layout.companylogo_layout);
        } catch (Exception e) {
            Console.log(TAG, "Missing company screen layout!");
        }
    }

    private void processIntentExtras() {
        Intent intent = getIntent();
        Uri adjustURL = intent.getData();
        // The raw data URI is forwarded before any of its query parameters are read below.
        Adjust.appWillOpenUrl(adjustURL);

        // Facebook Deep Linking, otherwise deferred app link data.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        // A direct app link in the intent takes precedence; the deferred lookup is made only when
        // there is none.
        if (targetUrl != null) {
            Console.log(TAG, "Received DeepLink from Facebook: targetUrl " + targetUrl);
            String facebookRoute = targetUrl.getQueryParameter("route");
            String facebookAffiliateId = targetUrl.getQueryParameter("affiliateId");

            if (facebookRoute != null) LaunchParameters.medium = facebookRoute;
            if (facebookAffiliateId != null) LaunchParameters.campaign = facebookAffiliateId;
        } else {
            // The callback runs asynchronously and can fire after the rest of this method, so
            // route and affiliateId it finds can overwrite values set below from the URI, extras
            // or resources.
            AppLinkData.fetchDeferredAppLinkData(this, appLinkData -> {
                if (appLinkData != null) {
                    Console.log(TAG, "Received DeepLink from Facebook: uri " + appLinkData.getTargetUri());
                    String facebookRoute = appLinkData.getTargetUri().getQueryParameter("route");
                    String facebookAffiliateId = appLinkData.getTargetUri().getQueryParameter("affiliateId");

                    if (facebookRoute != null) LaunchParameters.medium = facebookRoute;
                    if (facebookAffiliateId != null) LaunchParameters.campaign = facebookAffiliateId;
                }
            });
        }

        if(adjustURL != null) {
            String forwardTo = adjustURL.getQueryParameter("forwardTo");
            String affiliateId = adjustURL.getQueryParameter("affiliateId");

            // Both spellings are read; the lowercase one is assigned second and wins when both
            // appear, e.g. forwardTo=a&forwardto=b leaves action as "b".
            String forwardto = adjustURL.getQueryParameter("forwardto");
            String affiliateid = adjustURL.getQueryParameter("affiliateid");

            // referralId maps to source, data to data and route to medium.
            String referralId = adjustURL.getQueryParameter("referralId");

            String data = adjustURL.getQueryParameter("data");
            String route = adjustURL.getQueryParameter("route");

            if (forwardTo != null) {
                LaunchParameters.action = forwardTo;
            }

            if (forwardto != null) {
                LaunchParameters.action = forwardto;
            }

            if (affiliateId != null) {
                LaunchParameters.campaign = affiliateId;
            }

            if (affiliateid != null) {
                LaunchParameters.campaign = affiliateid;
            }

            if (referralId != null) {
                LaunchParameters.source = referralId;
            }

            if (data != null) {
                LaunchParameters.data = data;
            }

            if (route != null) {
                LaunchParameters.medium = route;
            }
        }

        // Extras are applied after the URI parameters, so an extra overrides the URI value for the
        // same field.
        if (getIntent().hasExtra("_ddCampaign")){
            LaunchParameters.content = getIntent().getStringExtra("_ddCampaign");
        }

        if (getIntent().hasExtra("forwardTo")){
            LaunchParameters.action = getIntent().getStringExtra("forwardTo");
        }

        // As with the URI, the lowercase extra wins over the camelCase one when both are present.
        if (getIntent().hasExtra("forwardto")){
            LaunchParameters.action = getIntent().getStringExtra("forwardto");
        }

        if (getIntent().hasExtra("affiliateId")){
            LaunchParameters.campaign = getIntent().getStringExtra("affiliateId");
        }

        if (getIntent().hasExtra("affiliateid")){
            LaunchParameters.campaign = getIntent().getStringExtra("affiliateid");
        }

        if (getIntent().hasExtra("data")){
            LaunchParameters.data = getIntent().getStringExtra("data");
        }

        if (getIntent().hasExtra("route")){
            LaunchParameters.medium = getIntent().getStringExtra("route");
        }

        // A non-empty AFFILIATE_ID resource overrides every campaign value set above from the URI
        // and extras.
        String resourcesAffiliateId = getResources().getString(R.string.AFFILIATE_ID);
        if(!resourcesAffiliateId.isEmpty()) {
            LaunchParameters.campaign = resourcesAffiliateId;
        }
    }

    /**
     * Back is ignored, so the delayed hand-off is the only way off this screen.
     */
    @Override
    public void onBackPressed() {
        // Explicitly DO NOTHING
    }
}
