package com.dralevia.rootrush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does Capacitor's part for this plugin, with Robolectric as the Android host: hands it the
 * activity, passes each web call to its @PluginMethod, prints what comes back and every
 * purchasesUpdated event, and destroys it at the end. Run with: mvn -q test -Dtest=BillingExample
 */
@RunWith(RobolectricTestRunner.class)
public class BillingExample {

    /** Passes a web call with these options to the @PluginMethod of that name, then lets the main looper run. */
    static PluginCall call(Plugin plugin, String methodName, String options) throws Exception {
        Method method = plugin.getClass().getMethod(methodName, PluginCall.class);
        if (!method.isAnnotationPresent(PluginMethod.class)) {
            throw new NoSuchMethodException(methodName + " is not a @PluginMethod");
        }
        PluginCall call = new PluginCall(new JSObject(options));
        method.invoke(plugin, call);
        shadowOf(Looper.getMainLooper()).idle();
        return call;
    }

    /**
     * Stocks the Play Store stand-in, then creates the plugin in a new activity with a listener for
     * its purchasesUpdated events.
     */
    static DraleviaGooglePlayBillingPlugin startPlugin(Consumer<JSObject> onPurchasesUpdated) {
        PlayStore.reset();
        PlayStore.addProduct("seeds_10", "10 Seeds (Root Rush)", "10 Seeds", "A bag of ten seeds.",
            PlayStore.offer("€0.99", 990000L, "EUR", "seeds-10-offer"), null);
        PlayStore.addProduct("fertilizer", "Fertilizer (Root Rush)", "Fertilizer", "Roots grow twice as fast.", null,
            Arrays.asList(PlayStore.offer("€1.49", 1490000L, "EUR", "fertilizer-launch"),
                PlayStore.offer("€1.99", 1990000L, "EUR", "fertilizer-regular")));

        DraleviaGooglePlayBillingPlugin plugin = new DraleviaGooglePlayBillingPlugin();
        plugin.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        plugin.addListener("purchasesUpdated", onPurchasesUpdated);
        return plugin;
    }

    @Test
    public void run() throws Exception {
        DraleviaGooglePlayBillingPlugin plugin = startPlugin(data -> System.out.println("  event purchasesUpdated " + data));

        String[][] calls = {
            {"getProducts", "{\"productIds\": [\" seeds_10 \", \"fertilizer\", \"golden_shovel\"]}"},
            {"purchaseProduct", "{\"productId\": \"fertilizer\"}"},
            {"queryPurchases", "{}"},
            {"consumePurchase", "{\"purchaseToken\": \"token-of-an-earlier-purchase\"}"},
            {"acknowledgePurchase", "{\"purchaseToken\": \"token-of-an-earlier-purchase\"}"},
        };
        for (String[] webCall : calls) {
            System.out.println(webCall[0] + " " + webCall[1]);
            PluginCall call = call(plugin, webCall[0], webCall[1]);
            System.out.println(call.getResolved() != null
                ? "  resolved " + call.getResolved()
                : "  rejected \"" + call.getErrorMessage() + "\" code " + call.getErrorCode() + " data " + call.getErrorData());
        }
        plugin.handleOnDestroy();
    }
}
