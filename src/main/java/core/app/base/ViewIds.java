package core.app.base;

import com.galvivik.netNew.R;

public final class ViewIds {
    public static final int webView = R.id.webView;
    public static final int url = R.id.url;
    public static final int browserHome = R.id.browserHome;
    public static final int guide = R.id.guide;
    public static final int guideBg = R.id.guideBg;
    public static final int guideBgItem = R.id.guideBgItem;
    public static final int guideBgItemSecond = R.id.guideBgItemSecond;
    public static final int closeGuide = R.id.closeGuide;
    public static final int recycler = R.id.recycler;
    public static final int loading = R.id.loading;
    public static final int emptyState = R.id.emptyState;
    public static final int onboardingPager = R.id.onboardingPager;
    public static final int pageIndicatorView = R.id.pageIndicatorView;
    public static final int swipe = R.id.swipe;
    public static final int swipeText = R.id.swipeText;
    public static final int close = R.id.close;
}
