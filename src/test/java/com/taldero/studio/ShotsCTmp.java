package com.taldero.studio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.taldero.AppTestSupport;
import com.taldero.BackgroundSleepClock;
import com.taldero.activities.*;
import com.taldero.pojo.CategoryDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BackgroundSleepClock.class)
public class ShotsCTmp extends AppTestSupport {
    static final String HASH = "29f8df3399097b1a7a88a0d2758da164";

    void shot(Activity a, String name) throws Exception {
        settle(1500);
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/C/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    Intent i(Class<?> c, String type) {
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("userType", type);
    }

    @Test
    public void shots() throws Exception {
        storeAccount("U000003", "user", "13800000003", HASH);
        shot(Robolectric.buildActivity(PhotographerActivity.class).setup().get(), "photographer");
        shot(Robolectric.buildActivity(SellerStyleActivity.class, i(SellerStyleActivity.class, "S")).setup().get(), "sellerstyle");
        shot(Robolectric.buildActivity(SellerAddStyleActivity.class, i(SellerAddStyleActivity.class, "S")).setup().get(), "addstyle");
        shot(Robolectric.buildActivity(AirlineActivity.class, i(AirlineActivity.class, "S")).setup().get(), "airline");
        shot(Robolectric.buildActivity(StudioStyleActivity.class, i(StudioStyleActivity.class, "S")).setup().get(), "studiostyle");
        storeAccount("U000004", "user", "13800000004", HASH);
        shot(Robolectric.buildActivity(ModelActivity.class).setup().get(), "model");
        shot(Robolectric.buildActivity(DescriptionActivity.class, new Intent(RuntimeEnvironment.getApplication(), DescriptionActivity.class).putExtra("userType", "M")).setup().get(), "description");
        storeAccount("Y000001", "studio", "13800000005", HASH);
        shot(Robolectric.buildActivity(StudioActivity.class).setup().get(), "studio");
        storeAccount("U000002", "user", "13800000002", HASH);
        CategoryDisplay d = new CategoryDisplay();
        d.setAccount("Y000001"); d.setName("至善影楼"); d.setUserType("Y"); d.setMobilePhone("13800000005");
        d.setImageUrl(System.getProperty("taldero.imageBaseUrl") + "pictures/seed/avatar-y1.png"); d.setRate(4.5f); d.setCategoryId(2);
        shot(Robolectric.buildActivity(StudioHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), StudioHomeActivity.class).putExtra("categoryDisplay", d)).setup().get(), "studiohome");
        shot(Robolectric.buildActivity(StudioHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), StudioHomeActivity.class).putExtra("categoryDisplay", d).putExtra("location", "MINE")).setup().get(), "studioshop");
        shot(Robolectric.buildActivity(UserStyleActivity.class).setup().get(), "userstyle");
    }
}
