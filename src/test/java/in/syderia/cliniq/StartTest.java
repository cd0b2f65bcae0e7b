/*
 * Tests drive the app's activities under Robolectric through the AppTest helpers start, follow,
 * context and dialogText. Where a launch leads depends on the "IsTermsAccepted" shared preference:
 * without it the splash screen goes to DisclaimerActivity, and once it is stored true the splash
 * screen goes to HomeActivity and then LoginActivity. The decline test swaps in its own
 * SecurityManager so the app's exit call throws instead of stopping the test run. The FAQ tests
 * check the WebView through its ShadowWebView.
 */
package in.syderia.cliniq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Launch and route, the terms, and the FAQ. */
public class StartTest extends AppTest {

    @Test
    public void launchRoutesToTermsThenToSignIn() throws Exception {
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(splash.isFinishing());
        follow(splash, DisclaimerActivity.class);

        // commit writes synchronously, so the second SplashActivity already sees the accepted
        // terms and routes differently.
        context().getSharedPreferences("IsTermsAccepted", Context.MODE_PRIVATE).edit().putBoolean("IsTermsAccepted", true).commit();
        HomeActivity home = follow(start(SplashActivity.class, new Intent(Intent.ACTION_MAIN)), HomeActivity.class);
        assertTrue(home.isFinishing());
        follow(home, LoginActivity.class);
    }

    @Test
    public void acceptStoresTermsAndOpensSignIn() {
        DisclaimerActivity disclaimer = start(DisclaimerActivity.class, new Intent());
        disclaimer.findViewById(R.id.btnAccept).performClick();
        // terms(false) is true only if true was actually stored, because an absent key would give
        // the default false.
        assertTrue(terms(false));
        assertTrue(disclaimer.isFinishing());
        follow(disclaimer, LoginActivity.class);
    }

    @Test
    @SuppressWarnings("removal")
    public void declineStoresRefusalAndEndsTheApp() {
        DisclaimerActivity disclaimer = start(DisclaimerActivity.class, new Intent());
        SecurityManager previous = System.getSecurityManager();
        // checkExit throws, so System.exit becomes a catchable exception. checkPermission is
        // empty, so every other check passes, including putting the previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            disclaimer.findViewById(R.id.btnDecline).performClick();
            // This is reached only if the click returns without calling System.exit.
            fail("Decline should end the app");
        } catch (SecurityException e) {
            // The message carries the exit status, so this checks that the app exits with 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restoring the manager in finally keeps the throwing one from reaching later tests,
            // even when an assertion fails.
            System.setSecurityManager(previous);
        }
        // terms(true) is false only if false was stored, not merely left unset.
        assertFalse(terms(true));
        assertTrue(disclaimer.isFinishing());
    }

    @Test
    public void faqLoadsItsPageAndBackWalksTheHistory() {
        FaqActivity faq = start(FaqActivity.class, new Intent());
        WebView page = faq.findViewById(R.id.wbvFaq);
        ShadowWebView shadowPage = shadowOf(page);
        assertEquals("https://www.help.example/faq/faq.html", shadowPage.getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        // Two history entries let the WebView go back, so the back key should call goBack once and
        // leave the activity open.
        shadowPage.pushEntryToHistory("http://www.help.example/faq/faq.html");
        shadowPage.pushEntryToHistory("http://www.help.example/faq/answer.html");
        faq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowPage.getGoBackInvocations());
        assertFalse(faq.isFinishing());
    }

    @Test
    public void anImageOfTheFaqPageThatFailsLeavesThePageLoading() {
        FaqActivity faq = start(FaqActivity.class, new Intent());
        WebView page = faq.findViewById(R.id.wbvFaq);
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, "https://www.help.example/faq/faq.html", null);
        // A dynamic proxy answers false for isForMainFrame, which marks the failed request as a
        // subresource such as an image rather than the page itself; every other method gives null.
        WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? false : null);
        client.onReceivedError(page, image, null);
        assertEquals("Loading: Please wait...", dialogText());

        client.onPageFinished(page, "https://www.help.example/faq/faq.html");
        assertEquals("", dialogText());
    }

    /**
     * unset is the value returned when nothing was stored, so each caller picks the default that
     * makes its assertion fail if the click wrote nothing.
     */
    static boolean terms(boolean unset) {
        return context().getSharedPreferences("IsTermsAccepted", Context.MODE_PRIVATE).getBoolean("IsTermsAccepted", unset);
    }
}
