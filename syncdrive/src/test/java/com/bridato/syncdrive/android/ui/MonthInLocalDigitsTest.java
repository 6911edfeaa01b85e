package com.bridato.syncdrive.android.ui;

import com.bridato.syncdrive.android.ui.gui.activities.GridActivity;
import com.bridato.syncdrive.android.ui.gui.activities.GridListViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pictures on a device whose language writes its own digits: the gallery's month tile opens the month's pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ar-rEG", shadows = {SignInFlowTest.PlainTabHost.class, SignInFlowTest.PlainTabSpec.class})
public class MonthInLocalDigitsTest {

    private SignedInApp cloud;

    @Before
    public void startServer() throws Exception {
        cloud = new SignedInApp();
        CloudScreens.pictures(cloud, "beach.png");
    }

    @After
    public void stopServer() {
        cloud.stop();
    }

    @Test
    public void theMonthTileOpensTheMonthsPictures() throws Exception {
        GridListViewPager home = CloudScreens.home(cloud);
        CloudScreens.click(CloudScreens.monthTile(home));
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, SignedInApp.nextStarted(home)).setup().get();
        // the month's query gives its dates in the digits the server reads, so the month's picture shows
        CloudScreens.row(grid, R.id.fP, "");
    }
}
