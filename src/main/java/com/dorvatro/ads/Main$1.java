/*
 * Validation callback for Main: start flags validation as running and launches an AdInitTask with
 * Main's listener. onResult clears that flag and either enables the SDK and replays queued
 * requests through startMain, or marks an integration issue.
 */
package com.dorvatro.ads;

final class Main$1 implements ResultCallback<Boolean>
{
    final Main main;
    
    Main$1(final Main main) {
        this.main = main;
    }
    
    public final void start() {
        Main.isValidationInProgress = true;
        (Main.validationTask = new AdInitTask(AdCache.context, this.main.validationListener, Main.messageHandler)).execute(new String[0]);
    }
    
    public final void onResult(final Boolean valid) {
        Main.isValidationInProgress = false;
        if (valid) {
            Main.isIntegrationIssue = false;
            AdCache.enableSDK(AdCache.context);
            DeviceInfo.computeSignature();
            this.main.startMain();
        }
        else {
            Main.isIntegrationIssue = true;
        }
    }
}
