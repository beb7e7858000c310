/*
 * Builds JSON snapshots of the tracked view hierarchy for ad sessions on a timer and passes them
 * to a serial job queue. pollRunnable posts updateRunnable to the static handler every 200 ms
 * while that handler is non-null. Each update prepares the shared ViewSessionState, enqueues one
 * job per active session and one for ended sessions, clears the state and then notifies tick
 * listeners. traverseViewHierarchy is the per-view callback: it appends a view's node under its
 * parent's childViews and consumes that view's session id or obstruction entry. All of this work
 * goes through the single INSTANCE, whose fields carry the state between these steps.
 */
package vast;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ViewabilityTracker implements ViewNodeProcessor.ViewTrackerCallback
{
    /**
     * This is the delay before pollRunnable runs again, counted from when it posts, which gives
     * about five updates per second.
     */
    private static final long POLL_INTERVAL_MS = 200;
    
    public static final ViewabilityTracker INSTANCE;
    
    static
    {
        // Built once when the class loads, and updateRunnable always works on this instance.
        INSTANCE = new ViewabilityTracker();
    }
    
    
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Polling continues only while this is non-null; setting it to null stops pollRunnable at its
     * next run.
     */
    public static Handler handler = null;
    
    /**
     * Every element is cast to TickListener and notified in list order at the end of each update.
     */
    public final ArrayList listeners = new ArrayList();
    public final ArrayList visibleViews = new ArrayList();
    /**
     * Per-tick maps and flags that prepare fills and traversal consumes; all of them are cleared
     * at the end of each update.
     */
    public final ViewSessionState sessionState = new ViewSessionState();
    public final ViewEvaluator viewEvaluator = new ViewEvaluator();
    public final AdSessionManager adSessionManager = new AdSessionManager(new SerialExecutor());
    
    /**
     * Reset to zero at the start of each update, then raised once for every view node added to the
     * tree.
     */
    public int visitCount = 0;
    /**
     * Set after the session loop of an update and used to measure how long the rest of that tick
     * took.
     */
    public long lastTickNanos = 0;
    
    // Adds the JSON node of a view to its parent node and tags it with session, focus and obstruction data.
    public final void traverseViewHierarchy(View view, ViewNodeProcessor callback, JSONObject jsonObject, boolean parentOverlapping)
    {
        // Only a view for which getWindowAttachment returns null goes on; any other result leaves
        // the view out of the tree and uncounted.
        boolean hasWindow = ViewUtils.getWindowAttachment(view) == null;
        if (!hasWindow)
        {
            return;
        }
        
        // The classification is 1 when the view is in visibleViews, 2 when it is not but a session
        // view was already found this tick, and 3 otherwise. For example, the first view outside
        // visibleViews is 3 and gets dropped.
        int classification;
        if (sessionState.visibleViews.contains(view))
        {
            classification = 1;
        }
        else if (sessionState.hasActiveSession)
        {
            classification = 2;
        }
        else
        {
            classification = 3;
        }
        
        if (classification == 3) return;
        
        // The node is created before it is linked, so if linking throws JSONException the error is
        // printed and processing goes on with an unattached node.
        JSONObject viewNode = callback.createNode(view);
        try
        {
            // childViews is created on the first child only, so a node without children carries no
            // such key.
            JSONArray children = jsonObject.optJSONArray("childViews");
            if (children == null)
            {
                children = new JSONArray();
                jsonObject.put("childViews", children);
            }
            children.put(viewNode);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        boolean hasSession = false;
        String adSessionId = null;
        if (sessionState.viewSessionIds.size() != 0)
        {
            String sid = sessionState.viewSessionIds.get(view);
            if (sid != null)
            {
                // Removing the id after reading it means a view gets its session id at most once
                // per tick, even if it is visited again.
                sessionState.viewSessionIds.remove(view);
                adSessionId = sid;
            }
        }
        
        if (adSessionId != null)
        {
            try
            {
                viewNode.put("adSessionId", adSessionId);
            }
            catch (JSONException e)
            {
                ViewLogger.error("Error with setting ad session id", e);
            }
            
            // hasWindowFocus is written as false when the view has a windowFocus entry, which is
            // then set to TRUE, and as true when it has none.
            Boolean focus;
            {
                if (sessionState.windowFocus.containsKey(view))
                {
                    sessionState.windowFocus.put(view, Boolean.TRUE);
                    focus = false;
                }
                else
                {
                    focus = true;
                }
            }
            try
            {
                viewNode.put("hasWindowFocus", focus);
            }
            catch (JSONException e)
            {
                ViewLogger.error("Error with setting has window focus", e);
            }
            
            hasSession = true;
            // From here on in this tick, views outside visibleViews classify as 2 instead of 3, so
            // they enter the tree.
            this.sessionState.hasActiveSession = true;
        }
        
        // A view that received a session id is not passed to onVisit; only the other views are
        // checked for obstructions and visited further.
        if (!hasSession)
        {
            ViewSessionState.ObstructionInfo obstruction = sessionState.obstructions.get(view);
            if (obstruction != null)
            {
                // Each obstruction entry is used once per tick.
                sessionState.obstructions.remove(view);
            }
            
            boolean isObstructed;
            if (obstruction != null)
            {
                FriendlyObstruction friendlyObstruction = obstruction.friendlyObstruction;
                JSONArray selectors = new JSONArray();
                // The obstruction's selectors are copied into a JSON array in their iteration
                // order.
                for (String selector : obstruction.selectors)
                {
                    selectors.put(selector);
                }
                try
                {
                    viewNode.put("isFriendlyObstructionFor", selectors);
                    viewNode.put("friendlyObstructionClass", friendlyObstruction.className);
                    viewNode.put("friendlyObstructionPurpose", friendlyObstruction.purpose);
                    viewNode.put("friendlyObstructionReason", friendlyObstruction.reason);
                }
                catch (JSONException e)
                {
                    ViewLogger.error("Error with setting friendly obstruction", e);
                }
                isObstructed = true;
            }
            else
            {
                isObstructed = false;
            }
            // This tracker is passed as the callback. The second flag is true only for
            // classification 1, and the third is true if the parent overlapped or this view is a
            // friendly obstruction, so a false parent with an obstruction gives true.
            callback.onVisit(view, viewNode, this, classification == 1, parentOverlapping || isObstructed);
        }
        // Session views are counted too, since the count rises for every node added whether or not
        // onVisit ran.
        ++visitCount;
    }
    
    public interface TickListener
    {
        /**
         * Called once per update, after all session state has been cleared.
         */
        void onTick();
    }
    
    public interface PeriodicListener extends TickListener
    {
        /**
         * Called right after onTick in the same update, and only for listeners of this subtype.
         */
        void onPeriodicTick();
    }
    
    // Builds the view-state snapshot for all tracked sessions and hands it to the session manager.
    public static final Runnable updateRunnable = new Runnable()
    {
        @Override
        public final void run()
        {
            ViewabilityTracker tracker = INSTANCE;
            tracker.visitCount = 0;
            tracker.visibleViews.clear();
            
            Iterator it = Collections.unmodifiableCollection(AdSessionRegistry.instance.sessions).iterator();
            while (it.hasNext())
            {
                AdSession session = (AdSession) it.next();
            }
            
            tracker.lastTickNanos = System.nanoTime();
            
            ViewSessionState sessionState = tracker.sessionState;
            // prepare must run before any of the maps below are read.
            sessionState.prepare();
            
            // One timestamp is shared by every job enqueued in this update.
            long sessionStartNanos = System.nanoTime();
            JsonObjectFactory factory = tracker.viewEvaluator.factory;
            
            if (tracker.sessionState.activeSessions.size() > 0)
            {
                Iterator iter = tracker.sessionState.activeSessions.iterator();
                while (iter.hasNext())
                {
                    // Each active session gets its own fresh root node and its own job.
                    String sessionId = (String) iter.next();
                    
                    JSONObject rootView = factory.createNode(null);
                    View view = tracker.sessionState.sessionViews.get(sessionId);
                    
                    ViewSerializer serializer = tracker.viewEvaluator.serializer;
                    String reason = tracker.sessionState.notVisibleReasons.get(sessionId);
                    // A view node with adSessionId and notVisibleReason is added only when a
                    // reason exists; otherwise the root stays without children.
                    if (reason != null)
                    {
                        JSONObject viewJson = serializer.createNode(view);
                        try
                        {
                            viewJson.put("adSessionId", sessionId);
                        }
                        catch (JSONException e)
                        {
                            ViewLogger.error("Error with setting ad session id", e);
                        }
                        try
                        {
                            viewJson.put("notVisibleReason", reason);
                        }
                        catch (JSONException e)
                        {
                            ViewLogger.error("Error with setting not visible reason", e);
                        }
                        try
                        {
                            JSONArray children = rootView.optJSONArray("childViews");
                            if (children == null)
                            {
                                children = new JSONArray();
                                rootView.put("childViews", children);
                            }
                            children.put(viewJson);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    
                    // The root is cleaned after its children are attached and before it goes into
                    // the job.
                    JsonHelper.clean(rootView);
                    
                    HashSet singleSet = new HashSet();
                    singleSet.add(sessionId);
                    
                    // Jobs run in the order they are enqueued here, each on the serial executor.
                    tracker.adSessionManager.executor.enqueue(new VisibleSessionsJob(tracker.adSessionManager, singleSet, rootView, sessionStartNanos));
                }
            }
            
            // All ended sessions share one job, whose root is built by factory.onVisit with this
            // tracker, the visibility flag true and the overlap flag false.
            if (tracker.sessionState.endedSessions.size() > 0)
            {
                JSONObject rootView = factory.createNode(null);
                factory.onVisit(null, rootView, tracker, true, false);
                JsonHelper.clean(rootView);
                AdSessionManager mgr = tracker.adSessionManager;
                mgr.executor.enqueue(new EndedSessionsJob(mgr, tracker.sessionState.endedSessions, rootView, sessionStartNanos));
            }
            else
            {
                // flush is called only when no session ended this tick.
                tracker.adSessionManager.flush();
            }
            
            // Clearing everything makes the next tick start empty, and resetting hasActiveSession
            // makes classification start from 3 again for views outside visibleViews.
            sessionState.viewSessionIds.clear();
            sessionState.obstructions.clear();
            sessionState.sessionViews.clear();
            sessionState.visibleViews.clear();
            sessionState.endedSessions.clear();
            sessionState.activeSessions.clear();
            sessionState.notVisibleReasons.clear();
            sessionState.hasActiveSession = false;
            
            long currentTime = System.nanoTime();
            // The time runs from lastTickNanos to now, so it covers prepare, job creation and
            // clearing.
            long tickDuration = currentTime - tracker.lastTickNanos;
            
            if (tracker.listeners.size() > 0)
            {
                Iterator iter = tracker.listeners.iterator();
                while (iter.hasNext())
                {
                    TickListener listener = (TickListener) iter.next();
                    TimeUnit.NANOSECONDS.toMillis(tickDuration);
                    listener.onTick();
                    if (listener instanceof PeriodicListener)
                    {
                        ((PeriodicListener) listener).onPeriodicTick();
                    }
                }
            }
        }
    };
    
    // Runs an update on the handler and schedules itself again.
    public static final Runnable pollRunnable = new Runnable()
    {
        @Override
        public final void run()
        {
            // handler is read once, so posting and rescheduling in this run both use the same
            // handler.
            Handler h = handler;
            if (h != null)
            {
                // The update is posted before the next poll is scheduled, and both go to the same
                // handler.
                h.post(updateRunnable);
                h.postDelayed(pollRunnable, POLL_INTERVAL_MS);
            }
        }
    };
}
