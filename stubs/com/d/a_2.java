// Stands in for the tracking library's base type (com.d.a_2, its obfuscated name), the type of MainGame.tracker:
// opens links and the store page.
package com.d;

public interface a_2 {
    void openUrl(String url);

    void openMarket();

    void rateApp();
}
