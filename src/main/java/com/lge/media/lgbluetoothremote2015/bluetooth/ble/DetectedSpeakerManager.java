/*
 * Collects speaker sightings by Bluetooth address and, on each finalizeSpeakers call, turns them
 * into the list of speakers to report. addSpeaker merges a repeat sighting into the existing
 * MeasuredSpeaker. finalizeSpeakers commits and returns the tracked entries and keeps only those
 * with measurements for the next round.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.ble;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DetectedSpeakerManager {
    private static final String TAG = DetectedSpeakerManager.class.getSimpleName();

    /**
     * One entry per address, so repeated sightings of a speaker update a single MeasuredSpeaker;
     * finalizeSpeakers replaces the whole map.
     */
    private Map<String, MeasuredSpeaker> mMeasuredSpeakers = new HashMap<String, MeasuredSpeaker>();

    public synchronized void addSpeaker(Speaker speaker) {
        // A known address adds the new compensated RSSI and refreshes the entry's data; a new
        // address starts an entry from this sighting.
        if (mMeasuredSpeakers.containsKey(speaker.getAddress())) {
            MeasuredSpeaker measuredSpeaker = mMeasuredSpeakers.get(speaker.getAddress());
            measuredSpeaker.addRangeMeasurement(speaker.getCompensatedRssi());
            measuredSpeaker.updateBleMSDInfo(speaker);
        } else {
            mMeasuredSpeakers.put(speaker.getAddress(), new MeasuredSpeaker(speaker));
        }
    }

    public synchronized Collection<Speaker> finalizeSpeakers() {

        Map<String, MeasuredSpeaker> newRangedSpeakers = new HashMap<String, MeasuredSpeaker>();

        ArrayList<Speaker> finalizedSpeakers = new ArrayList<Speaker>();

        synchronized (mMeasuredSpeakers) {
            for (String address : mMeasuredSpeakers.keySet()) {
                MeasuredSpeaker measuredSpeaker = mMeasuredSpeakers.get(address);
                // Only tracked entries are committed and returned. An entry with available
                // measurements is carried into the next map with its tracked flag cleared, and any
                // other entry is dropped.
                if (measuredSpeaker.isTracked()) {
                    measuredSpeaker.commitMeasurements();
                    finalizedSpeakers.add(measuredSpeaker.getSpeaker());
                }

                if (measuredSpeaker.isMeasurementsAvailable()) {
                    measuredSpeaker.setTracked(false);
                    newRangedSpeakers.put(address, measuredSpeaker);
                }
            }
            mMeasuredSpeakers = newRangedSpeakers;
            return finalizedSpeakers;
        }
    }
}
