/*
 * Runs a root check on the device once per startCheck call and publishes the outcome as a
 * RootStatus. startCheck cancels any check still running and starts a new RootCheckTask, so only
 * the latest check can finish. The task asks the RootBeer library for an su command, an su binary
 * and a BusyBox binary, checking for cancellation between each probe. It stores the combined
 * result in VideoderApplication.themeStore.
 */
package com.welrabex.videoderbeta.utils.root;

import android.content.Context;

import com.welrabex.videoderbeta.main.VideoderApplication;
import com.crashlytics.android.Crashlytics;
import com.scottyab.rootbeer.RootBeer;

import minelio.norderia.com.internal.libs.response.ThreadedTask;

public class RootManager {
    private static RootManager instance;
    private RootCheckTask rootTask;

    /**
     * Lazily created on first call.
     */
    public static RootManager getInstance() {
        if (instance == null) {
            instance = new RootManager();
        }
        return instance;
    }


    public void startCheck(Context context) {
        if (rootTask != null) {
            rootTask.cancel();
            rootTask = null;
        }
        rootTask = new RootCheckTask(context);
        rootTask.start();
    }




    /**
     * Snapshot of the three RootBeer probes; the fields are set only in the constructor.
     */
    public static class RootStatus {
        private boolean hasSuBinary;
        private boolean hasSuCommand;
        private boolean hasBusybox;

        public RootStatus(boolean hasSuBinary, boolean hasSuCommand, boolean hasBusybox) {
            this.hasSuBinary = hasSuBinary;
            this.hasSuCommand = hasSuCommand;
            this.hasBusybox = hasBusybox;
        }

        public boolean getHasSuBinary() {
            return hasSuBinary;
        }

        public boolean getHasSuCommand() {
            return hasSuCommand;
        }

        public boolean getHasBusybox() {
            return hasBusybox;
        }
    }

    private static class RootCheckTask extends ThreadedTask<Void,Void> {
        @Override
        protected Void compute() {
            return runChecks();
        }

        public RootCheckTask(Context context) {
            super(context, null);
        }


        /**
         * A cancelled task returns before storing anything, so a superseded check never overwrites
         * the newer one's result. Exceptions go to Crashlytics; Errors thrown by the probes are
         * only printed, so neither crashes the app, and both leave themeStore unchanged.
         */
        protected Void runChecks() {

            try {
                RootBeer rootBeer = new RootBeer(getContext());
                rootBeer.setLogging(false);

                if (isCancelled()) {
                    return null;
                }

                boolean hasSuCMD = rootBeer.checkSuExists();

                if (isCancelled()) {
                    return null;
                }

                boolean hasSuBinary = rootBeer.checkForSuBinary();

                if (isCancelled()) {
                    return null;
                }

                boolean hasBusybox = rootBeer.checkForBusyBoxBinary();

                if (isCancelled()) {
                    return null;
                }

                // The argument order follows the RootStatus constructor: binary, command, busybox.
                VideoderApplication.themeStore = new RootStatus(hasSuBinary, hasSuCMD, hasBusybox);

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (Error error) {
                error.printStackTrace();
            }


            return null;
        }
    }
}
