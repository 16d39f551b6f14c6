package devlight.io.library.ntb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the navigation tab bar library (not served here), with only the members the app
 * calls: a row of tabs (icon over title) bound to a ViewPager. A tap shows that page; the page
 * shown gets its tab marked in the tab's colour, its title in white.
 */
public class NavigationTabBar extends LinearLayout {
    private final ArrayList<Model> models = new ArrayList<>();
    private ViewPager viewPager;

    public NavigationTabBar(Context context) {
        this(context, null);
    }

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** A tab: icon, colour and title. */
    public static class Model {
        final Drawable icon;
        final int color;
        String title;

        Model(Drawable icon, int color) {
            this.icon = icon;
            this.color = color;
        }

        /** Builds a tab model. */
        public static class Builder {
            private final Model model;

            public Builder(Drawable icon, int color) {
                model = new Model(icon, color);
            }

            /** Sets the title. */
            public Builder title(String title) {
                model.title = title;
                return this;
            }

            /** Returns the model. */
            public Model build() {
                return model;
            }
        }
    }

    public List<Model> getModels() {
        return models;
    }

    public void setModels(List<Model> list) {
        models.clear();
        models.addAll(list);
        removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(model.title);
            tab.setCompoundDrawablesWithIntrinsicBounds(null, model.icon, null, null);
            final int index = i;
            tab.setOnClickListener(v -> {
                if (viewPager != null) viewPager.setCurrentItem(index);
                select(index);
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        select(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    /** Binds the bar to the pager and shows page [index]. */
    public void setViewPager(ViewPager pager, int index) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        pager.setCurrentItem(index);
        select(index);
    }

    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setBackgroundColor(i == index ? models.get(i).color : Color.TRANSPARENT);
            tab.setTextColor(i == index ? Color.WHITE : Color.DKGRAY);
        }
    }
}
