package com.velvotro.serviscellbilgilendirme.showcase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvotro.serviscellbilgilendirme.R;
import com.velvotro.serviscellbilgilendirme.showcase.targets.ViewTarget;

/**
 * A one-screen tutorial: a dim layer over the activity's content with an undimmed hole (circle or
 * rectangle) around the target view, a title and a text at the top and, when enabled, an OK
 * button that closes it. Touches on the hole reach the target; all other touches stop here.
 * Build it with ShowcaseView.Builder; build() shows it at once unless its single shot was already
 * used.
 */
public class ShowcaseView extends FrameLayout {

    private static final String PREFS_SHOWCASE = "showcase_internal";
    private static final String KEY_HAS_SHOT = "hasShot";
    private static final long NOT_SINGLE_SHOT = -1;
    private static final int DIM_COLOR = 0xB3000000;

    private ViewTarget target;
    private boolean isCircle = true;
    private long shotId = NOT_SINGLE_SHOT;

    private final LinearLayout content;
    private final TextView titleView;
    private final TextView textView;
    private final Button okayButton;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    /**
     * The target's rectangle plus padding, in this view's coordinates. Empty without a target.
     */
    private final RectF hole = new RectF();
    private final int holePadding;

    private ShowcaseView(Context context) {
        super(context);
        holePadding = dp(8);
        int contentMargin = dp(16);
        dimPaint.setColor(DIM_COLOR);
        dimPaint.setStyle(Paint.Style.FILL);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(contentMargin, 0, contentMargin, 0);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(8);
        content.addView(textView, textParams);

        okayButton = new Button(context);
        okayButton.setText(context.getString(R.string.okay));
        okayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        buttonParams.topMargin = dp(8);
        okayButton.setVisibility(GONE);
        content.addView(okayButton, buttonParams);

        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * True while the tutorial is on the screen.
     */
    public boolean isShowing() {
        return getParent() != null;
    }

    /**
     * Takes the tutorial off the screen.
     */
    public void hide() {
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
    }

    /**
     * Puts the tutorial over the activity's content. A single-shot tutorial whose id is already
     * stored is not shown; otherwise its id is stored now, so it never shows again.
     */
    private void show(Activity activity) {
        if (shotId != NOT_SINGLE_SHOT) {
            SharedPreferences preferences = activity.getSharedPreferences(PREFS_SHOWCASE, Context.MODE_PRIVATE);
            if (preferences.getBoolean(KEY_HAS_SHOT + shotId, false))
                return;
            preferences.edit().putBoolean(KEY_HAS_SHOT + shotId, true).apply();
        }
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        contentView.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Reads the target's place again.
     */
    private void updateHole() {
        float left = 0, top = 0, right = 0, bottom = 0;
        if (target != null) {
            Rect bounds = target.getBounds();
            int[] location = new int[2];
            getLocationOnScreen(location);
            left = bounds.left - location[0] - holePadding;
            top = bounds.top - location[1] - holePadding;
            right = bounds.right - location[0] + holePadding;
            bottom = bounds.bottom - location[1] + holePadding;
        }
        hole.set(left, top, right, bottom);
    }

    private float radius() {
        return (float) Math.hypot(hole.width(), hole.height()) / 2f;
    }

    private boolean isInHole(float x, float y) {
        if (hole.isEmpty())
            return false;
        if (isCircle)
            return Math.hypot(x - hole.centerX(), y - hole.centerY()) <= radius();
        return hole.contains(x, y);
    }

    /**
     * The hole is placed at each layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateHole();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Even-odd filling leaves the hole, drawn inside the full rectangle, undimmed.
        dimPath.reset();
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!hole.isEmpty()) {
            if (isCircle)
                dimPath.addCircle(hole.centerX(), hole.centerY(), radius(), Path.Direction.CW);
            else
                dimPath.addRect(hole, Path.Direction.CW);
        }
        canvas.drawPath(dimPath, dimPaint);
        super.dispatchDraw(canvas);
    }

    /**
     * Reached only when no child (the OK button) took the touch. A touch on the hole is passed on
     * to the views below, so the target can be tapped; every other touch is kept here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !isInHole(event.getX(), event.getY());
    }

    public static class Builder {

        private final Activity activity;
        private final ShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            this.showcaseView = new ShowcaseView(activity);
        }

        /**
         * true: a round hole around the target; false: a rectangular one.
         */
        public Builder isShowCaseCircle(boolean isCircle) {
            showcaseView.isCircle = isCircle;
            return this;
        }

        public Builder setTarget(ViewTarget target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            showcaseView.titleView.setText(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.textView.setText(text);
            return this;
        }

        /**
         * Shows the OK button, which closes the tutorial.
         */
        public Builder isOkayButtonEnabled(boolean enabled) {
            showcaseView.okayButton.setVisibility(enabled ? VISIBLE : GONE);
            return this;
        }

        /**
         * The tutorial with this id is shown only once on this device.
         */
        public Builder singleShot(long shotId) {
            showcaseView.shotId = shotId;
            return this;
        }

        /**
         * Shows the tutorial (see show) and returns it.
         */
        public ShowcaseView build() {
            showcaseView.show(activity);
            return showcaseView;
        }
    }
}
