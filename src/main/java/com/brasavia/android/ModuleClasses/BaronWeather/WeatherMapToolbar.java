/*
 * Compound toolbar view that inflates its own layout and reports play and products clicks to a
 * single listener. The play button never changes state itself: it asks the listener for the
 * opposite of toolbarButtonState. The state and its icon change only when the owner calls
 * setButtonState. The other setters push product descriptions, a frame-based progress value and
 * enabled flags into the inflated children.
 */
package com.brasavia.android.ModuleClasses.BaronWeather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsavio.gridview.app.R;

public class WeatherMapToolbar extends RelativeLayout {

    //region Types & Members

    public enum ToolbarButtonState
    {
        PLAYING,
        STOPPED,
    }

    private TextView primaryProductTextView;
    private TextView secondaryProductTextView;
    private ImageButton playButton;
    private ImageButton productsButton;
    private ProgressBar progressBar;
    /**
     * Starts STOPPED, so the first play click requests PLAYING. The field is public, and writing
     * it directly skips setButtonState and leaves the icon unchanged.
     */
    public ToolbarButtonState toolbarButtonState = ToolbarButtonState.STOPPED;
    /**
     * There is one listener only: a later setOnToolbarClickListener replaces it, and null makes
     * both buttons do nothing.
     */
    private OnToolbarClickListener toolbarClickListener;

    //endregion

    //region Constructors

    public WeatherMapToolbar(Context context)
    {
        super(context);
        // Every constructor ends in init, so the children exist whether the view is built in code
        // or from XML.
        init(context);
    }

    public WeatherMapToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public WeatherMapToolbar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    //endregion

    //region Initialization

    private void init(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated children reachable through findViewById, so
        // the lookups must follow this call.
        inflater.inflate(R.layout.baron_weather_map_toolbar, this, true);

        playButton = (ImageButton)findViewById(R.id.weatherMapToolbar_ImageButton_play);
        productsButton = (ImageButton)findViewById(R.id.weatherMapToolbar_ImageButton_products);
        primaryProductTextView = (TextView)findViewById(R.id.weatherMapToolbar_TextView_product1);
        secondaryProductTextView = (TextView)findViewById(R.id.weatherMapToolbar_TextView_product2);
        progressBar = (ProgressBar)findViewById(R.id.weatherMapToolbar_ProgressBar);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarClickListener != null)
                {
                    // For example, while PLAYING a click requests STOPPED. The boolean returned by
                    // the listener is ignored.
                    boolean isPlaying = toolbarButtonState == ToolbarButtonState.PLAYING;
                    toolbarClickListener.onStateButtonClick(isPlaying ? ToolbarButtonState.STOPPED : ToolbarButtonState.PLAYING);
                }
            }
        });

        productsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks reach the listener only while the products button is enabled and a
                // listener is set.
                if (productsButton.isEnabled() && toolbarClickListener != null)
                    toolbarClickListener.onProductButtonClick();
            }
        });

    }

    //endregion

    //region Methods

    public void setButtonState(ToolbarButtonState state){
        // Null and an unchanged state are ignored, so repeated calls neither rewrite the field nor
        // reload the icon.
        if (toolbarButtonState != state && state != null)
        {
            //Pick up this latest state by the button's event-handlers above and run with it
            if (state == ToolbarButtonState.PLAYING)
            {
                toolbarButtonState = ToolbarButtonState.PLAYING;
                // While playing, the button shows the stop image, so the icon shows the action
                // that a click will request.
                playButton.setImageResource(R.drawable.stop);
            }
            else
            {
                toolbarButtonState = ToolbarButtonState.STOPPED;
                playButton.setImageResource(R.drawable.play);
            }
        }
    }

    public void setButtonsEnabled(boolean enabled){
        // Unlike setPlayButtonEnabled, this also toggles the products button.
        playButton.setEnabled(enabled);
        productsButton.setEnabled(enabled);
    }

    public void setPlayButtonEnabled(boolean enabled){
        playButton.setEnabled(enabled);
    }

    public void setSecondaryProduct(String productDescription){
        // Only this setter guards its text view against null. The others assume the layout
        // supplied their views.
        if(secondaryProductTextView != null){
            secondaryProductTextView.setText(productDescription);
        }
    }

    public void setProgress(int frameNumber){
        // The frame number is passed straight in as progress, so it is measured against the
        // progress bar's maximum.
        progressBar.setProgress(frameNumber);
    }

    public void setPrimaryProduct(String productDescription){
        primaryProductTextView.setText(productDescription);
    }


    //endregion

    //region Event Handlers

    public void setOnToolbarClickListener(OnToolbarClickListener listener){
        toolbarClickListener = listener;
    }

    public interface OnToolbarClickListener{
        /**
         * Both methods return a boolean that the click handlers in init ignore.
         */
        boolean onStateButtonClick(ToolbarButtonState state);
        boolean onProductButtonClick();
    }

    public interface onTouchProductListener{
        public void onResponse();
    }

    //endregion
}
