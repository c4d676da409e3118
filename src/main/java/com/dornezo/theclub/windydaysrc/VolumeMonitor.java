/*
 * Reads the microphone level by running a MediaRecorder whose output goes to /dev/null, so no
 * audio is kept. start does nothing while a recorder exists, stop releases it, and getVolume
 * returns 0 whenever none is running. getMaxAmplitude reports the peak since the previous call,
 * scaled so that 32767 maps to about 12.14.
 */
package com.dornezo.theclub.windydaysrc;

import android.media.MediaRecorder;

import java.io.IOException;

public class VolumeMonitor {

    private MediaRecorder rec = null;

    public void start() {
        if (rec == null) {
            rec = new MediaRecorder();

            rec.setAudioSource(MediaRecorder.AudioSource.MIC);
            rec.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            rec.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            rec.setOutputFile("/dev/null");
            // start() runs only on a prepared recorder; one that fails is released, and the
            // volume reads 0 until the next start().
            try {
                rec.prepare();
                rec.start();
            } catch (IllegalStateException e) {
                rec.release();
                rec = null;
            } catch (IOException e) {
                rec.release();
                rec = null;
            }

        }
    }

    public void stop() {
        if (rec != null) {
            rec.stop();
            rec.release();
            rec = null;
        }
    }

    public double getVolume() {
        // Range is 0 to 32767
        if (rec != null) {
            return ((double) rec.getMaxAmplitude()) / 2700.0;
        }
        else {
            return 0.0;
        }
    }
}
