/*
 * Shows the coin balance against the withdrawal limit from RotaryTable on a progress bar, with a
 * label slid to the balance point. Two marquees each flip through a random half of their own fixed
 * name list. randomCommon picks the distinct indices for the marquees, and the close button
 * finishes the screen.
 */
package com.cloud.constellation.business.reward;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloud.constellation.R;
import com.cloud.constellation.app.AppBaseActivity;
import com.gongwen.marqueen.SimpleMF;
import com.gongwen.marqueen.SimpleMarqueeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WithdrawActivity extends AppBaseActivity{
    private SimpleMarqueeView topMarquee ;//用户显示提现用户姓名
    private SimpleMarqueeView bottomMarquee ;
    private final List<String> topNames = Arrays.asList(
            "Orin Valdek","tessa Morvane","Yeva Dornell","Corvin Halst","lutor brenvik",
            "Emrik Tavosh","Quiet meadow","Pell Ostrand","Varo Lindqe","Tobin Quarle",
            "Senna Wolvar","Ilvo Pertash","Neri Fosk","Dovi dalmen","Ruvo Kestane",
            "Mirel Osta","Bram Tellavi","Zeno Faruel","Lisse Varnok","Teo Brannic",
            "odile pernau","Havel Quorn","Ysolde Karrow","Fenric Ulmo","Alvar tesmo",
            "Kesto velrin","Dorn Ivesty","Taric Oblen","Pavo Lundris","Ines Morvault",
            "Celeste Varnhold","Oskar Tremaine","Veer Lomasko","Rilla Fenmoor","Estor Vallin",
            "Silver Lantern","Skyrunner Tavi","Juno Marrow","selka orvin","Nell quarry",
            "Oberon Tesh","Ravel Dunst","Gavin Morrel","Ostrin Belo","Lunetta Vorsk",
            "Ilsa Wrenfield","Timo Brask","Vela Ostrow","bren talvik","Corin Madrell");

    private final List<String> bottomNames = Arrays.asList(
            "Ermo Talvane","Dusan Preel","Orsk wendle","Tilly Ambrose","Nils Oderin",
            "Marisol Quintavo","Harbor Lindell","Zelia Mornet","pixelfox marren","JustNovaHere",
            "Lena Vostrik","tovan Ressler","Brynn Quill","Evan Thorsk","Dost Amrel",
            "Omer Valshan","Echo Studio","lolo verant","Ravik Delmo","Teval Norsk",
            "Fennor Asko","Dane Holloway","Sefa Morlin","lior taskin","Orla Benvik",
            "Hasko Trel","Milo Crandt","Perin voss","Ren Osmar","Arlo Venturi",
            "Kael Dorvan","Sulo Maret","Starfall Nomad","Baron Quell","davor lenk",
            "eli marchbank","Tavin Orro","Wren Castell","Ivo Selmar","Eskil Brom",
            "Loran Kesst","Nora Pellin","Vikor Dalen","Selene seli","Duke Arvel",
            "Ilona Verst","Ayla Morrow","brenna holt","Kaven Kaven","Mirae Tolvan");

    private ProgressBar progressBar ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        showToolBar(false,false);
        setToolBarLayoutToStatusBar(true);
        // Both values are read once when the screen opens. The screen does not update if the
        // balance changes while it is open.
        final int coin = RotaryTable.getInstance().getCoin();
        final int withdrawLimit  = RotaryTable.getInstance().getWithdrawLimit() ;
        topMarquee = findViewById(R.id.marqueeView1);
        bottomMarquee = findViewById(R.id.marqueeView2);
        findViewById(R.id.withdraw_close).setOnClickListener(this);

        startTopMarquee();
        startBottomMarquee();

        //显示当前剩余总金额
         progressBar = findViewById(R.id.withdraw_progress_need_coin);
        // The bar's scale is the withdrawal limit, and the secondary progress marks the coin
        // balance on that scale.
        progressBar.setMax(withdrawLimit);
        progressBar.setSecondaryProgress(coin);
        progressBar.setProgress(1000-coin);

        final TextView tipCoin = findViewById(R.id.withdraw_tip_coin);
        TextView obtain = findViewById(R.id.withdraw_obtain_coin) ;
        obtain.setText(getResources().getString(R.string.rotary_table_004, coin));
        tipCoin.setText(getResources().getString(R.string.rotary_table_004, 1000 - coin));
        // Posted so the code runs after layout, when the bar and label have measured widths.
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                // x offset of the balance point. For example, 300 coins of a 1000 limit on a 600
                // px bar gives 180 px.
                float width = coin / (float) withdrawLimit * progressBar.getMeasuredWidth();
                // The label is shifted left by 70% of its own width so that it sits over the
                // balance point.
                float to = width - tipCoin.getMeasuredWidth() * 0.7f;
                tipCoin.setTranslationX(to);
            }
        });
    }

    /**
     * Picks 25 of the 50 bottom names at random, with no repeats, and starts flipping them.
     */
    private void startBottomMarquee() {
        List<String> bNames = new ArrayList<>();
        int bMin = 0 ;
        int bMax = bottomNames.size();
        int bCount = bottomNames.size()/2;
        int[] bRandom = randomCommon(bMin, bMax, bCount);
        // size is half the list, so the size ≤ range check in randomCommon passes and the
        // result is not null.
        assert bRandom != null;
        for (int i = 0; i <bRandom.length ; i++) {
            bNames.add(bottomNames.get(bRandom[i]));
        }
        SimpleMF<String> marqueeFactory = new SimpleMF<>(this);
        marqueeFactory.setData(bNames);
        bottomMarquee.setMarqueeFactory(marqueeFactory);
        bottomMarquee.startFlipping();
    }

    /**
     * Same as the bottom marquee but for the top list: 25 distinct names out of 50.
     */
    private void startTopMarquee() {

        //随机选取一半的名字
        List<String> names = new ArrayList<>();
        int min = 0 ;
        int max = topNames.size();
        int count = topNames.size()/2;
        int[] random = randomCommon(min, max, count);
        assert random != null;
        for (int i = 0; i <random.length ; i++) {
            names.add(topNames.get(random[i]));
        }
        SimpleMF<String> marqueeFactory = new SimpleMF<>(this);
        marqueeFactory.setData(names);
        topMarquee.setMarqueeFactory(marqueeFactory);
        topMarquee.startFlipping();
    }

    /**
     * 生成一个数组，数组中的数不重复*
     * * @param max 生成随机数的最大范围 *
     * * @param size 要生成的随机数个数 *
     * * @return 返回存储随机数的数组 *
     */
    public static int[] randomCommon(int min, int max, int size) {
        int range = max - min;
        if (size <= range && max >= min) {
            int[] result = new int[size];
            int count = 0;
            while (count < size) {
                // Math.random is in [0, 1), so this yields min to max - 1 and never max itself.
                int number = (int) (Math.random() * range) + min;
                boolean unique = true;
                for (int i = 0; i < count; i++) {
                    if (number == result[i]) {
                        unique = false;
                        break;
                    }
                }
                if (unique) {
                    result[count] = number;
                    count++;
                }
            }
            return result;
        }
        // Returns null when more numbers are asked for than range, or when max < min.
        return null;
    }

    @Override
    protected void onViewClick(View v) {
        // The base class handles the click first, and then the close button ends the screen.
        super.onViewClick(v);
        if(v.getId()==R.id.withdraw_close){
            finish();
        }
    }
}
