/*
 * Keeps a short history of RSSI samples for one Speaker and turns them into a single
 * representative value stored on that Speaker. Samples enter through the constructor and
 * addRangeMeasurement. commitMeasurements drops samples older than the shared expiration, sorts
 * the rest, removes outliers by the interquartile rule and hands the remainder to the calculator
 * chosen by selectMethod. The calculator and the expiration are static, so changing either affects
 * every instance at once.
 */
package com.lge.media.lgbluetoothremote2015.bluetooth.ble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

public class MeasuredSpeaker {
    private static final String TAG = MeasuredSpeaker.class.getSimpleName();
    
    private Speaker mSpeaker;
    private boolean mTracked = true;

    /**
     * Default age limit for a sample; a sample this old or older is discarded at the next refresh,
     * since the age check is strict.
     */
    public final static long DEFAULT_SAMPLE_EXPIRATION_MILLISECONDS = 2550; // milli seconds
    private static long mExpirationMilliseconds = DEFAULT_SAMPLE_EXPIRATION_MILLISECONDS;
    /**
     * Returned by both calculators when no sample survives refreshing, so a speaker with only
     * stale samples ranks below any real reading.
     */
    private static final int MIN_RSSI = -1000;

    public MeasuredSpeaker(Speaker speaker) {
        mSpeaker = speaker;
        // Seeds the history with the compensated reading from the scan that created the speaker,
        // so commitMeasurements has data right away.
        addMeasurement(mSpeaker.getCompensatedRssi());
    }

    public static final int METHOD_RUNNING_AVERAGE = 101;
    public static final int METHOD_MIN_0F_MAXES = 102;

    /**
     * Any value other than METHOD_MIN_0F_MAXES, including unknown ones, selects the running
     * average.
     */
    public static void selectMethod(int method) {
        switch (method) {
            case METHOD_MIN_0F_MAXES:
                sRssiCalculator = sMinOfMaxes;
                break;
            default:
                sRssiCalculator = sRunningAvg;
        }
    }

    public static String getCurrentMethod() {
        return sRssiCalculator.getName();
    }

    public boolean isTracked() {
        return mTracked;
    }

    public void setTracked(boolean tracked) {
        this.mTracked = tracked;
    }

    public Speaker getSpeaker() {
        return mSpeaker;
    }

    public static void setExpirationMilliseconds(long milliseconds) {
        mExpirationMilliseconds = milliseconds;
    }

    public void commitMeasurements() {
        // The check runs before refreshing, so if every sample has expired the calculator gets an
        // empty list and the speaker's value becomes MIN_RSSI.
        if (isMeasurementsAvailable()) {
            double representative = calculateRepresentative();
            mSpeaker.setRepresentativeValue(representative);
        }
    }

    private ArrayList<Measurement> mMeasurements = new ArrayList<MeasuredSpeaker.Measurement>();

    private void addMeasurement(Integer val) {
        setTracked(true);
        Measurement measurement = new Measurement(val);
        mMeasurements.add(measurement);
    }

    public boolean isMeasurementsAvailable() {
        return mMeasurements.size() > 0;
    }

    private synchronized void refreshMeasurements() {
        Date now = new Date();
        ArrayList<Measurement> validMeasures = new ArrayList<MeasuredSpeaker.Measurement>();
        Iterator<Measurement> itr = mMeasurements.iterator();

        for (int i = 0; i < mMeasurements.size(); i++) {
            Measurement measurement = mMeasurements.get(i);
            if ((now.getTime() - measurement.timestamp) < mExpirationMilliseconds) {
                validMeasures.add(measurement);
            }
        }
        Collections.sort(validMeasures);
        // Replaces the stored list, so expired and outlier samples are gone for good, not just
        // skipped for this one calculation.
        mMeasurements = eliminateOutliers(validMeasures);
    }

    protected void addRangeMeasurement(Integer val) {
        // Updates the speaker's raw and compensated RSSI, but the sample recorded is val itself.
        mSpeaker.setRssi(val);
        addMeasurement(val);
    }

    protected void updateBleMSDInfo(Speaker result) {
        mSpeaker.updateBleMSDInfo(result);
    }

    static RssiCalculator sRssiCalculator;

    private double calculateRepresentative() {
        refreshMeasurements();
        return sRssiCalculator.calculate(mMeasurements);
    }

    static RssiCalculator sRunningAvg = new RssiCalculator() {
        @Override
        public String getName() {
            return "Running Average";
        }

        @Override
        public int getType() {
            return METHOD_RUNNING_AVERAGE;
        }

        @Override
        public double calculate(ArrayList<Measurement> validMeasures) {

            double rssi;
            int size = validMeasures.size();
            int fromIdx = 0, toIdx = size;

            if (size == 0) {
                rssi = MIN_RSSI;
            } else {
                // Trims size/10 samples from each end of the sorted list: for 20 samples, indices
                // 2 to 17 are averaged (16 values), while for 4 to 9 samples size/10 is 0 and
                // nothing is trimmed.
                if (size > 3) {
                    // To avoid outliers
                    fromIdx = size / 10;
                    toIdx = size - size / 10;
                }

                double sum = 0.0;
                for (int i = fromIdx; i < toIdx; i++) {
                    sum += validMeasures.get(i).rssi;
                }

                rssi = sum / (toIdx - fromIdx);

            }
            return rssi;
        }
    };

    static RssiCalculator sMinOfMaxes = new RssiCalculator() {
        @Override
        public String getName() {
            return "Min of Maxes";
        }

        @Override
        public int getType() {
            return METHOD_MIN_0F_MAXES;
        }

        @Override
        public double calculate(ArrayList<Measurement> validMeasures) {

            double rssi;
            int size = validMeasures.size();

            if (size == 0) {
                rssi = MIN_RSSI;
            } else {
                // With the list sorted ascending, index size-2 is the second largest: for -80,
                // -70, -65, -60 the result is -65. With one or two samples the smallest is used.
                if (size > 2) {
                    // To avoid outliers
                    rssi = validMeasures.get(size - 2).rssi;

                } else {
                    rssi = validMeasures.get(0).rssi;
                }
            }
            return rssi;
        }
    };

    // Runs after the calculators above are initialized
    static {
        selectMethod(METHOD_RUNNING_AVERAGE);
    }

    private ArrayList<Measurement> eliminateOutliers(ArrayList<Measurement> validMeasures) {
        // Input is already sorted by Collections.sort

        int size = validMeasures.size();
        if (size > 0) {
            // Quartiles are taken by index with truncation: for 8 samples Q1 is element 2 and Q3
            // is element 6.
            Measurement firstQuartile = validMeasures.get((int) (size * 0.25));
            Measurement thirdQuartile = validMeasures.get((int) (size * 0.75));

            int interQuartileRange = thirdQuartile.rssi - firstQuartile.rssi;
            Iterator<Measurement> itr = validMeasures.iterator();

            while (itr.hasNext()) {
                Measurement measurement = itr.next();

                // The int cast truncates each fence toward zero. Example: Q1 -70, Q3 -66, IQR 4
                // gives bounds -76 and -60, so -90 and -50 are removed. Removing through the
                // iterator keeps the remaining list sorted.
                if (measurement.rssi > (int) (thirdQuartile.rssi + interQuartileRange * 1.5)) {
                    // Remove if measurement is bigger than 3rd Quartile with
                    // IQR*1.5
                    itr.remove();
                } else if (measurement.rssi < (int) (firstQuartile.rssi - interQuartileRange * 1.5)) {
                    // Remove if measurement is smaller than 1st Quartile with
                    // IQR*1.5
                    itr.remove();
                }
            }

        }
        return validMeasures;
    }

    interface RssiCalculator {
        int getType();
        String getName();

        double calculate(ArrayList<Measurement> validMeasures);
    }

    private class Measurement implements Comparable<Measurement> {
        Integer rssi;
        long timestamp;

        @Override
        public int compareTo(Measurement another) {
            // Orders by RSSI only, ascending, which the quartile and calculator index choices rely
            // on; the timestamp plays no part.
            return rssi.compareTo(another.rssi);
        }

        public Measurement(Integer rssi) {
            this.rssi = rssi;
            this.timestamp = new Date().getTime();
        }
    }
}
