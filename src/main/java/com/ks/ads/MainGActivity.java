/*
 * Launch activity for the game: onCreate builds a NativeBridge player, checks OpenGL ES 2.0
 * support, writes its config and initializes it with the game address, then shows the player's
 * root layout. When initialization succeeds but yields no root layout, setupWebView loads gameUrl
 * in a WebView instead. Pause, resume and the back key are forwarded to player; the other
 * lifecycle overrides only show toasts while player is null.
 */
package com.ks.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

public class MainGActivity extends Activity {
   /**
    * Sized in setupWebView to 360 by 75 dp with zero side margins.
    */
   private FrameLayout frameLayout;
   private LinearLayout.LayoutParams layoutParams;
   private WebView webView;
   /**
    * Page loaded only by the WebView fallback.
    */
   private String gameUrl = "https://assets.example/resource/web/index.html";
   private final String logTag = "MainActivity";
   private Boolean initialized = false;
   private List<String> stringList;
   private Map<String,String> stringMap;
   /**
    * Created in onCreate before any check; onPause, onResume and onKeyDown call it without a null
    * test.
    */
   protected NativeBridge player;
   private String idPrimary = "YOUR_AD_PLACEMENT_ID_1";
   private String idSecondary = "YOUR_AD_PLACEMENT_ID_2";
   private String idTertiary = "YOUR_AD_PLACEMENT_ID_3";

   /**
    * Scales by screen density and adds 0.5 before the int cast, which rounds to the nearest pixel
    * for positive sizes: 75 dp at density 1.5 is 112.5, plus 0.5 gives 113.
    */
   public int dipToPx(Context context, float dp) {
      return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5F);
   }

   /**
    * Calls Activity.onStart directly, skipping this class's onStart override; the two similar
    * methods below do the same.
    */
   protected void superOnStart() {
      super.onStart();
   }

   protected void superOnStartAlt() {
      super.onStart();
   }

   /**
    * Fallback used by onCreate when the player has no root layout; it runs super.onCreate again
    * and replaces the content view with the layout holding the WebView.
    */
   protected void setupWebView(Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(R.layout.activity_main);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      this.frameLayout = (FrameLayout)this.findViewById(R.id.frameLayout);
      this.layoutParams = new LinearLayout.LayoutParams(this.dipToPx(this, 360.0F), this.dipToPx(this, 75.0F));
      this.layoutParams.leftMargin = this.dipToPx(this.frameLayout.getContext(), 0.0F);
      this.layoutParams.rightMargin = this.dipToPx(this.frameLayout.getContext(), 0.0F);
      this.webView = (WebView)this.findViewById(R.id.wv_oauth);
      WebSettings settings = this.webView.getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setDomStorageEnabled(true);
      settings.setDatabaseEnabled(true);
      // -1 is WebSettings.LOAD_DEFAULT, the normal cache policy.
      settings.setCacheMode(-1);
      MainGActivity activity = this;
      // Shows script alert() text in a dialog that only OK can close; confirm releases the page's
      // waiting alert call, and returning true tells the WebView the alert was handled here.
      this.webView.setWebChromeClient(new WebChromeClient() {
         @Override
         public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  result.confirm();
               }
            });
            builder.setCancelable(false);
            builder.create().show();
            return true;
         }
      });
      String cachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
      settings.setAppCachePath(cachePath);
      settings.setAppCacheEnabled(true);
      settings.setAllowFileAccess(true);
      settings.setAllowFileAccessFromFileURLs(true);
      settings.setAllowUniversalAccessFromFileURLs(true);
      // Exposes this activity to page scripts as the object named "app".
      this.webView.addJavascriptInterface(this, "app");
      this.webView.loadUrl(this.gameUrl);
      // hardware acceleration
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
   }

   protected void superOnStartAgain() {
      super.onStart();
   }

   /**
    * Stops after a toast when OpenGL ES 2.0 is missing. All config fields are written before
    * initialize is called, and a failed initialize shows a toast and sets no content view.
    */
   @Override
   @SuppressLint({"JavascriptInterface"})
   protected void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.player = new NativeBridge(this);
      if(!this.player.checkGlEsVersion()) {
         Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
      } else {
         if(this.player == null) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
         }

         NativeBridge.Config config = this.player.config;
         config.showFPS = false;
         config.fpsLogTime = 30;
         config.disableNativeRender = false;
         config.clearCache = false;
         config.loadingTimeout = 0L;
         config.immersiveMode = true;
         config.useCutout = true;
         // On success the player's own layout becomes the screen, while a null layout falls back
         // to the WebView page.
         if(this.player.initialize("http://tool.egret-labs.org/Weiduan/game/index.html")) {
            FrameLayout rootLayout = this.player.getRootFrameLayout();
            if(rootLayout == null) {
               Toast.makeText(this, "_init native .. failed.", Toast.LENGTH_LONG).show();
               this.setupWebView(bundle);
            } else {
               this.setContentView(rootLayout);
            }
         } else {
            Toast.makeText(this, "_init native .. failed.", Toast.LENGTH_LONG).show();
         }
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if(this.player == null) {
         if(this.getWindow() != null) {
            if(this.player == null) {
               Toast.makeText(this, "7 native failed.", Toast.LENGTH_LONG).show();
            }

            if(this.player == null) {
               Toast.makeText(this, "-6667itialize native failed.", Toast.LENGTH_LONG).show();
            }

            if(this.player == null) {
               Toast.makeText(this, "4454545nitialize native failed.", Toast.LENGTH_LONG).show();
            }

            if(this.player == null) {
               Toast.makeText(this, "5557777 native failed.", Toast.LENGTH_LONG).show();
            }
         }
      }
   }

   /**
    * Back asks the player to exit the game, and the event still goes on to super.onKeyDown, so the
    * default back handling also runs.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if(keyCode == KeyEvent.KEYCODE_BACK) {
         this.player.exitGame();
      }

      if(this.player == null) {
         if(this.getWindow() != null) {
            if(this.player == null) {
               Toast.makeText(this, "112Initialize native failed.", Toast.LENGTH_LONG).show();
            }

            if(this.player == null) {
               Toast.makeText(this, "--Initialbbize natbive failed.", Toast.LENGTH_LONG).show();
            }

            if(this.player == null) {
               Toast.makeText(this, "333Initibbbalize native failed.", Toast.LENGTH_LONG).show();
            }

            if(this.player == null) {
               Toast.makeText(this, "444Inibbtialize native failed.", Toast.LENGTH_LONG).show();
            }
         }
      }

      return super.onKeyDown(keyCode, event);
   }

   /**
    * Pauses the player after the activity's own onPause; onResume mirrors this with resume.
    */
   @Override
   protected void onPause() {
      super.onPause();
      this.player.pause();
      if(this.player == null) {
         if(this.getWindow() != null) {
            if(this.player == null) {
               Toast.makeText(this, "112Initialize native failed.", Toast.LENGTH_LONG).show();
            }

            if(this.player == null) {
               Toast.makeText(this, "--Initialize native failed.", Toast.LENGTH_LONG).show();
            }

            if(this.player == null) {
               Toast.makeText(this, "333Initialize native failed.", Toast.LENGTH_LONG).show();
            }

            if(this.player == null) {
               Toast.makeText(this, "444Initialize native failed.", Toast.LENGTH_LONG).show();
            }
         }
      }
   }

   @Override
   protected void onRestart() {
      super.onRestart();
   }

   @Override
   protected void onResume() {
      super.onResume();
      this.player.resume();
      if(this.player == null) {
         if(this.getWindow() != null) {
            if(this.player == null) {
               Toast.makeText(this, "112Initialize native failed44.", Toast.LENGTH_LONG).show();
            }

            if(this.player == null) {
               Toast.makeText(this, "--Initialize native failed33.", Toast.LENGTH_LONG).show();
            }

            if(this.player == null) {
               Toast.makeText(this, "333Initialize native failed2.", Toast.LENGTH_LONG).show();
            }

            if(this.player == null) {
               Toast.makeText(this, "444Initialize native failed11.", Toast.LENGTH_LONG).show();
            }
         }
      }
   }

   @Override
   protected void onStart() {
      super.onStart();
   }

   @Override
   protected void onStop() {
      super.onStop();
      if(this.player == null) {
         if(this.getWindow() != null) {
            if(this.player == null) {
               Toast.makeText(this, "112Initi7989alize native failed.", Toast.LENGTH_LONG).show();
            }

            if(this.player == null) {
               Toast.makeText(this, "--Initia6906666lize native failed.", Toast.LENGTH_LONG).show();
            }

            if(this.player == null) {
               Toast.makeText(this, "333Init00ia6666lize native failed.", Toast.LENGTH_LONG).show();
            }

            if(this.player == null) {
               Toast.makeText(this, "444In0045666itialize native failed.", Toast.LENGTH_LONG).show();
            }
         }
      }
   }
}
