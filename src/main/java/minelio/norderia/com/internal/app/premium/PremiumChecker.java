/*
 * Detects whether a separate premium package is installed and came from an app store, and opens
 * that package's store page. The checker is a lazily created singleton with no state of its own.
 */
package minelio.norderia.com.internal.app.premium;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import minelio.norderia.com.internal.AppUtils;

public class PremiumChecker {
    private static PremiumChecker instance;
    private PremiumChecker() {}

    public static PremiumChecker getInstance(){
        if(instance == null) {
            instance = new PremiumChecker();
        }
        return instance;
    }

    public boolean isPremium(Context context){
        if(AppUtils.isPackageInstalled(context, "com.norderia.premium") &&
                AppUtils.getPackageInfo2(context, "com.norderia.premium") != null){
            String installer = AppUtils.getInstallerPackageName2(context, "com.norderia.premium");
            // Premium only when the installer package name is non-blank and is one of the two
            // listed store packages; any other installer returns false.
            return !AppUtils.StringUtils.isBlankOrInvalid(new String[]{installer}) && AppUtils.StringUtils.isOneOf(installer, new String[]{"com.android.vending","com.google.android.feedback"});
        }
        return false;
    }

    public static void openInStore(Context context, String referrer){
        try {
            // The market scheme is tried first. If starting it throws, the web store URL is used,
            // and if that also fails a toast is shown. A non-blank referrer is appended as a
            // referrer query parameter.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.norderia.premium" + (AppUtils.StringUtils.isBlankOrInvalid(new String[]{referrer})? "" : "&referrer=" + referrer))));
        } catch (Exception e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.norderia.premium" + (AppUtils.StringUtils.isBlankOrInvalid(new String[]{referrer})? "" : "&referrer=" + referrer))));
            } catch (Exception ex) {
                Toast.makeText(context, "Error! Play store not installed.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
