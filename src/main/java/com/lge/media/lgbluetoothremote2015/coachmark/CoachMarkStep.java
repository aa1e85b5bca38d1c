package com.lge.media.lgbluetoothremote2015.coachmark;

/**
 * One page of a coach-mark tour: it places its coach views and targets on the CoachMarkView.
 */
public interface CoachMarkStep {
    void show();
}
