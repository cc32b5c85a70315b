/*
 * Walks a first-run user through three feature slides in a ViewPager2, with one dot per slide in a
 * TabLayout, then hands off to MainActivity. Page changes become posted view-holder updates, so
 * each slide is bound or animated after the pager has laid it out, and the title switches on the
 * last slide. A click on the continue id moves forward, or finishes on the last slide, and a click
 * on the skip id finishes at once. Finishing stores IS_FIRST_TIME as false, then starts
 * MainActivity and closes this screen.
 */
package com.torrolin.videomerge;

import model.OnboardingItem;

import analytics.EventLogger;

import app.ads.AdKey;
import app.ads.AdsPreferences;
import helper.WindowHelper;

import adapter.OnboardingAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

import app.ui.binding.TabsBaseBinding;

public class OnboardingActivity extends AppCompatActivity implements View.OnClickListener {
    public AdsPreferences preferences;
    /**
     * A raw list of OnboardingItem objects, built by populateSlides before the adapter is created.
     * Its size bounds the continue logic and the last-page title check.
     */
    private List slides;
    TabsBaseBinding binding;
    private int currentPage = 0;
    /**
     * Stays -1 until the first onPageSelected call. While it is -1, updatePageAt binds the slide
     * instead of animating it.
     */
    private int previousPage = -1;
    private TabLayoutMediator tabMediator;
    /**
     * Makes the first onPageSelected call only clear this flag, without posting an update.
     */
    private boolean firstPageLoad = true;

    private void selectPage(int position) {
        postPageUpdate(position, true);
    }

    /**
     * Posting defers the work until after the pager's pending layout, when the view holder for the
     * position can exist. If it still doesn't, updatePageAt does nothing.
     */
    private void postPageUpdate(int position, boolean animate) {
        binding.pager.post(() -> updatePageAt(position, animate));
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes onboarding from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    private void setupViewPager() {
        EventLogger.logScreenView(this, "ONBOARDING_ACTIVITY");

        TabLayout tabLayout = findViewById(R.id.tabLayout);

        // The slides must exist before the adapter is built from them.
        populateSlides();

        OnboardingAdapter slidePagerAdapter = new OnboardingAdapter(slides);
        binding.pager.setAdapter(slidePagerAdapter);

        binding.pager.setPageTransformer((page, position) -> applyPageTransform(page, position));

        // The mediator is attached only after the adapter is set, since TabLayoutMediator needs
        // the pager's adapter to create one tab per page.
        tabMediator = new TabLayoutMediator(tabLayout, binding.pager,
                (tabItem, pageNum) -> customizeTab(tabItem, pageNum));
        tabMediator.attach();

        // Posted so the tab views created by the mediator exist before their padding is changed.
        tabLayout.post(() -> padTabs(tabLayout));

        configureIndicator(tabLayout);

        binding.pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // With three slides, only position 2 shows the closing title; every other page
                // shows the default one.
                if (position == slides.size() - 1) {
                    binding.titleLabel.setText(getResources().getString(R.string.dont_miss));
                } else {
                    binding.titleLabel.setText(getResources().getString(R.string.why_choose_us));
                }
                // previousPage takes the old current page before it is replaced. After any
                // selection it is no longer -1, so later updates animate.
                previousPage = currentPage;
                currentPage = position;
                if (!firstPageLoad) {
                    selectPage(position);
                } else {
                    firstPageLoad = false;
                }
            }
        });

        // Refreshes page 0 through the same posted path; whether it binds or animates depends on
        // previousPage when the post runs.
        binding.pager.post(() -> refreshFirstPage());
    }

    // The page's view holder is looked up through ViewPager2's inner RecyclerView
    private void updatePageAt(int position, boolean animate) {
        RecyclerView recyclerView = (RecyclerView) binding.pager.getChildAt(0);
        if (recyclerView != null) {
            Object viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            // The instanceof check also rejects null, so a position with no laid-out holder is
            // skipped silently.
            if (viewHolder instanceof OnboardingAdapter.SlideViewHolder) {
                OnboardingAdapter.SlideViewHolder onboardingViewHolder = (OnboardingAdapter.SlideViewHolder) viewHolder;
                if (animate && previousPage != -1) {
                    onboardingViewHolder.animate();
                } else {
                    onboardingViewHolder.bind((OnboardingItem) slides.get(position));
                }
            }
        }
    }

    private static void applyPageTransform(View page, float position) {
        // Alpha drops by 0.3 per page of offset. The centred page (0) gets 1.0, a half-swiped page
        // at 0.5 gets 0.85, and a neighbour at ±1 gets 0.7.
        float opacity = 1.0f - Math.abs(position * 0.3f);
        page.setAlpha(opacity);
    }

    private void customizeTab(TabLayout.Tab tab, int position) {
        View dotView = new View(this);
        // Converts 8 dp to pixels and truncates the result: density 2.625 gives 21 px, and density
        // 2.0 gives 16 px.
        int dotSize = (int) (8 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dotSize, dotSize);
        params.setMargins(1, 0, 1, 0);
        dotView.setLayoutParams(params);
        dotView.setBackground(ContextCompat.getDrawable(this, R.drawable.dot_selector));
        tab.setCustomView(dotView);
    }

    private static void padTabs(TabLayout tabLayout) {
        for (int tabIndex = 0; tabIndex < tabLayout.getTabCount(); tabIndex++) {
            // Relies on the TabLayout's first child being the ViewGroup that holds the tab views,
            // indexed in tab order.
            View tabView = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(tabIndex);
            if (tabView != null) {
                tabView.setPadding(0, 0, 0, 0);
                ViewGroup.LayoutParams layoutParams = tabView.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(1, 0, 1, 0);
                }
            }
        }
    }

    private void refreshFirstPage() {
        postPageUpdate(0, true);
    }

    private void bindClickListeners() {
        binding.subtitleLabel.setOnClickListener(this);
        binding.titleLabel.setOnClickListener(this);
    }

    private void populateSlides() {
        slides = new ArrayList();
        slides.add(new OnboardingItem(
                getString(R.string.feature1_title),
                getString(R.string.feature1_desc),
                R.drawable.onboard1));

        slides.add(new OnboardingItem(
                getString(R.string.feature2_title),
                getString(R.string.feature2_desc),
                R.drawable.onboard3));

        slides.add(new OnboardingItem(
                getString(R.string.feature3_title),
                getString(R.string.feature3_desc),
                R.drawable.onboard2));
    }

    private void configureIndicator(TabLayout tabLayout) {
        try {
            // An indicator height of 0 hides the underline, leaving the custom dot views as the
            // only marker.
            tabLayout.setSelectedTabIndicatorHeight(0);
            tabLayout.setTabIndicatorFullWidth(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_continue) {
            EventLogger.logEvent(this, "onboarding_next", null);
            // With three slides, continue on index 0 or 1 moves forward with animation; on index 2
            // it ends onboarding.
            if (binding.pager.getCurrentItem() + 1 < slides.size()) {
                binding.pager.setCurrentItem(binding.pager.getCurrentItem() + 1, true);
            } else {
                // The flag is stored before MainActivity starts, on both the continue and skip
                // paths.
                preferences.putBoolean(AdKey.IS_FIRST_TIME, false);
                openMainActivity();
            }
        } else if (view.getId() == R.id.button_skip) {
            EventLogger.logEvent(this, "onboarding_skip", null);
            preferences.putBoolean(AdKey.IS_FIRST_TIME, false);
            openMainActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new AdsPreferences(getApplicationContext());
        // The binding must exist before setupViewPager and bindClickListeners run, since both read
        // views from it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_onboarding);
        WindowHelper.applyWindowStyle(getWindow());
        setupViewPager();
        bindClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The mediator is null if setupViewPager never ran. Detaching removes the link it set up
        // between the pager and the tabs.
        if (tabMediator != null) {
            tabMediator.detach();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
