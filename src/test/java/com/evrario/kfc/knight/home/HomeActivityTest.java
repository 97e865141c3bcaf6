package com.evrario.kfc.knight.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.R;
import com.evrario.kfc.knight.home.view.card.ViewOrderCard;
import com.evrario.kfc.knight.stub.backend.BackendServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class HomeActivityTest {

    private static final BackendServer B = HostRunner.BACKEND;
    private static int n;
    private String rider, shop;
    private HomeActivity home;

    private void logIn() throws Exception {
        String name = "home" + (++n) + System.nanoTime() % 100000;
        rider = B.addAccount(name, "139" + String.format("%08d", System.nanoTime() % 100000000), "secret77");
        shop = B.addShop("Shop " + name, "1 Main Street", "010-1234567", 39.9087, 116.3975);
        B.assignShop(rider, shop);
        B.addOrder(rider, shop, "Han Meimei", "8 North Road", "13900000009", 39.915, 116.404);
        home = Host.logIn(name, "secret77");
    }

    @Test
    public void theRidersOrdersShowAsCards() throws Exception {
        logIn();
        List<ViewOrderCard> cards = Host.waitFor(() -> {
            List<ViewOrderCard> l = find(home.findViewById(R.id.orderList), ViewOrderCard.class);
            return l.isEmpty() ? null : l;
        });
        System.out.println("TEXTS " + texts(home.getWindow().getDecorView()));
        assertEquals(1, cards.size());
    }

    static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v) && v.isShown()) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }

    static String texts(View v) {
        StringBuilder s = new StringBuilder();
        for (TextView t : find(v, TextView.class)) if (t.getText().length() > 0) s.append(t.getText()).append('|');
        return s.toString();
    }
}
