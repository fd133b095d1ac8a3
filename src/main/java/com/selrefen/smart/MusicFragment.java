/*
 * Hosts a WebView in the music tab and drives it from back, forward and refresh buttons that live
 * in the hosting activity's layout, not in the fragment's own view. onCreateView loads a fixed
 * start page and keeps followed links inside the same WebView. After each finished page it enables
 * or dims back and forward from the WebView's history. The page title from the chrome client is
 * copied into the activity's title text, and onClick maps each button to goBack, goForward or
 * reload.
 */
package com.selrefen.smart;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/*
*  首页：音乐
* */

public class MusicFragment extends Fragment implements View.OnClickListener {

    private WebView web_music;

    private ImageView image_back;
    private ImageView image_forward;
    private ImageView image_refresh;
    private TextView textWebTitle;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_web, container, false);

        // These lookups go through getActivity(), so the activity's content view must already hold
        // these ids; a missing id yields null and the setOnClickListener calls below would throw.
        textWebTitle = getActivity().findViewById(R.id.textWebTitle);
        image_back = getActivity().findViewById(R.id.image_back);
        image_forward = getActivity().findViewById(R.id.image_forward);
        image_refresh = getActivity().findViewById(R.id.image_refresh);


        web_music = view.findViewById(R.id.web_music);
        web_music.loadUrl("https://m.youtube.com/");
        web_music.getSettings().setJavaScriptEnabled(true);
        web_music.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                //页面在本WebView中打开
                view.loadUrl(url);
                // Returning true after loading the URL here tells the WebView not to handle the
                // link itself a second time.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view, url);
                // History is checked after every finished load, so the buttons track navigation; a
                // disabled button cannot reach onClick, and the grey filter marks it as inactive.
                if(web_music.canGoBack())
                {
                    image_back.setEnabled(true);
                    image_back.setColorFilter(Color.WHITE);
                }else {
                    image_back.setEnabled(false);
                    image_back.setColorFilter(0xffb0b0b0);
                }
                if(web_music.canGoForward())
                {
                    image_forward.setEnabled(true);
                    image_forward.setColorFilter(Color.WHITE);
                }else {
                    image_forward.setEnabled(false);
                    image_forward.setColorFilter(0xffb0b0b0);
                }
            }
        });

        web_music.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                //获取每个子页面的标题
                textWebTitle.setText(title);
            }
        });

        image_back.setOnClickListener(this);
        image_forward.setOnClickListener(this);
        image_refresh.setOnClickListener(this);

        return view;
    }
    @Override
    public void onClick(View view) {
        // Ids are compared in turn; a click from any other view does nothing.
        if (view.getId() == R.id.image_back) {
            web_music.goBack();
        } else if (view.getId() == R.id.image_forward) {
            web_music.goForward();
        } else if (view.getId() == R.id.image_refresh) {
            web_music.reload();
        }
    }
}
