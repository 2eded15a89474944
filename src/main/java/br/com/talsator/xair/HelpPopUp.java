/*
 * Downloads a tutorial list over HTTP with Volley, shows it in a ListView and opens an entry when
 * it is tapped. Video entries load their link into a WebView laid over the screen. Other entries
 * show their text in a dialog, in a language picked from the system setting. The stream flag
 * records whether the video overlay is up, so back closes the overlay before leaving the activity.
 * openVideo replaces the loading field with its own spinner, which the page-finished callback and
 * closeVideo then use.
 */
package br.com.talsator.xair;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import br.com.talsator.xair.Adapter.TutorialAdapter;
import br.com.talsator.xair.Model.Tutorial;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpPopUp extends AppCompatActivity {

    ConstraintLayout cl;
    String language;
    ListView listView;
    LinearLayout ll;
    ProgressBar loading;
    List<Tutorial> tutorialList;
    WebView webView;
    /**
     * True from openVideo until closeVideo; onBackPressed reads it to choose between closing the
     * overlay and finishing.
     */
    boolean stream = false;
    /**
     * URL that openVideo loads; each tap on a video entry sets it to that tutorial's link just
     * before the call.
     */
    private String path = "https://files.example/video/app.mp4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helppopup);
        // Keeps the display awake while this window is shown, including during video playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        listView = findViewById(R.id.list_prov);
        // Must exist before showList, because the response callback appends to it and the adapter
        // is built on this same list.
        tutorialList = new ArrayList<>();
        loading = findViewById(R.id.loadTutorial);
        path = "https://player.jmvstream.com/VIDEO_ID_PLACEHOLDER";
        // Read from the JVM property, which can be null; dicionary checks for null before
        // matching.
        language = System.getProperty("user.language");
        cl = findViewById(R.id.LayoutHelp);
        ll = findViewById(R.id.LinearHelp);
        showList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("CLICK: " + position);
                System.out.println(tutorialList.get(position).getIdTutorial());
                // Positions match tutorialList because the adapter is built from it. isVideo 1
                // opens the video; any other value opens the text dialog.
                if (tutorialList.get(position).getIsVideo() == 1) {
                    path = tutorialList.get(position).getLink();
                    openVideo();
                } else {
                    dicionary(position);
                }
            }
        });
    }

    private void showList() {
        // The request runs asynchronously: the list fills, or the spinner just hides, when Volley
        // calls back.
        StringRequest request = new StringRequest(Request.Method.GET,
                "https://api.tutorials.example/api-web/public/tutorial/load?category=tutorial&app=app2",
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // "dados" é um objeto indexado por "0", "1", ...
                    JSONObject data = new JSONObject(json.getString("dados"));
                    // Keys are read as "0" up to length minus one, so they must have no gaps. Keys
                    // "0","1","2" give three tutorials in that order, but "0","2" give length 2,
                    // and reading key "1" throws.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(String.valueOf(i));
                        String idTutorial = item.getString("idTutorial");
                        // Every field is required; a missing key, or a non-numeric orderIndex or
                        // isVideo, throws JSONException and ends the loop early.
                        Tutorial tutorial = new Tutorial(item.getString("title"), idTutorial,
                                item.getString("category"), item.getInt("orderIndex"),
                                item.getString("titlePT"), item.getString("titleES"),
                                item.getInt("isVideo"), item.getString("link"),
                                item.getString("textEN"), item.getString("textPT"),
                                item.getString("textES"));
                        tutorialList.add(tutorial);
                    }
                    TutorialAdapter adapter = new TutorialAdapter(tutorialList, getApplicationContext());
                    listView.setAdapter(adapter);
                    loading.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    loading.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only hides the spinner; nothing retries, and the list
                // stays empty.
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Basic authentication header: the user:password pair is Base64-encoded with
                // NO_WRAP, since a line break inside a header value would corrupt it.
                headers.put("Authorization",
                        "Basic " + Base64.encodeToString(String.format("%s:%s", "USERNAME", "PASSWORD").getBytes(), Base64.NO_WRAP));
                return headers;
            }
        };
        // Hands the request to the queue obtained from Handler.getInstance; nothing is sent before
        // this.
        Handler.getInstance(getApplicationContext()).addToRequestQue(request);
    }

    @Override
    public void onBackPressed() {
        if (stream) {
            closeVideo();
        } else {
            finish();
        }
    }

    /**
     * Requires a prior openVideo, since webView is only created there; the stream check in
     * onBackPressed keeps that order.
     */
    public void closeVideo() {
        cl.removeView(webView);
        // Destroyed after it is removed from the layout; the next openVideo builds a fresh
        // WebView.
        webView.destroy();
        cl.removeView(loading);
        ll.setVisibility(View.VISIBLE);
        stream = false;
    }

    /**
     * Hides the list layout, builds a new WebView and spinner that both fill the container, and
     * loads path.
     */
    public void openVideo() {
        stream = true;
        ll.setVisibility(View.GONE);
        webView = new WebView(this);
        // Replaces the field, so later uses of loading, including onPageFinished and closeVideo,
        // refer to this spinner rather than the layout's.
        loading = new ProgressBar(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        webView.setLayoutParams(params);
        loading.setLayoutParams(params);
        webView.setBackgroundColor(Color.TRANSPARENT);
        loading.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowContentAccess(true);
        settings.setSupportZoom(false);
        settings.setLoadWithOverviewMode(true);
        // Together with overview mode, the wide viewport lets the page scale to the WebView's
        // width.
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.loadUrl(path);
        cl.addView(webView);
        cl.addView(loading);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading.setVisibility(View.GONE);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                Log.e("WEBVIEW", "FINAL");
                // Before O the callback returns false; from O on it returns true, so losing the
                // renderer does not end the app process.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    return false;
                }
                super.onRenderProcessGone(view, detail);
                return true;
            }
        });
    }

    /**
     * Shows one tutorial's text in a dialog, using a styled TextView as the dialog content.
     */
    public void dicionary(int position) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Typeface font = ResourcesCompat.getFont(this, R.font.comfortaa_bold);
        TextView textView = new TextView(this);
        textView.setBackgroundResource(R.color.DarkOrange);
        textView.setTextColor(getResources().getColor(android.R.color.black));
        params.setMargins(20, 20, 20, 20);
        textView.setPadding(20, 20, 20, 20);
        textView.setTypeface(font);
        textView.setTextSize(14.0F);
        textView.setLayoutParams(params);
        textView.setRight(10);
        String text = tutorialList.get(position).getTextEN();
        String title = tutorialList.get(position).getTitle();
        // escolhe título e texto conforme o idioma do sistema
        if (language != null) {
            // English is the default, and Portuguese or Spanish is used only when the language
            // matches and that title exists. For example, "pt" with titlePT null falls through to
            // the "es" test, fails it and stays English.
            if (language.contains("pt") && tutorialList.get(position).getTitlePT() != null) {
                title = tutorialList.get(position).getTitlePT();
                text = tutorialList.get(position).getTextPT();
            } else if (this.language.contains("es") && tutorialList.get(position).getTitleES() != null) {
                title = tutorialList.get(position).getTitleES();
                text = tutorialList.get(position).getTextES();
            }
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialog);
        textView.setText(text);
        alert.setTitle(title);
        alert.setView(textView);
        // OK needs no action, because pressing a dialog button already dismisses it.
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        alert.create().show();
    }
}
