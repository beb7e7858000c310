/*
 * Contract pair for a recorder. The view receives recording state and timer updates. The presenter
 * drives the recording, answers a Cordova callback on close and send, and detachView drops the
 * view.
 */
package com.fenrivel.base.voicerecorder.interfaces;

import com.fenrivel.base.voicerecorder.enums.EVoiceRecorderState;

import org.apache.cordova.CallbackContext;

public interface IVoicePresenter {
    interface View{
        void updateView(EVoiceRecorderState state);

        void onTimerTick(long elapsed,long max);

        void onTimerFinish(long max);
    }

    interface Presenter{
        void start();
        void cancel();
        void close(CallbackContext callbackContext);
        void send(CallbackContext callbackContext);
        void detachView();
    }
}
