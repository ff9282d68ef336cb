/*
 * Computes upgrade costs, experience thresholds, prices and multipliers from a level number
 * through static methods. Level and secondary costs are cached per level in a lazily created
 * singleton, which also owns the number getStepCost reuses; clearCaches drops the singleton so the
 * next call starts fresh.
 */
package com.gartevik.demolisher.logic;

import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.util.bignumber.BigNumber;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;

public class UpgradeCostCalculator {
    private static UpgradeCostCalculator instance;

    private HashMap<Integer, BigNumber> costCache = new HashMap<>();
    private HashMap<Integer, BigNumber> priceCache = new HashMap<>();

    /**
     * Result object of getStepCost, overwritten by every call, so callers need to copy it before
     * calling again.
     */
    private BigNumber scratch = new BigNumber();

    private UpgradeCostCalculator() {
    }

    private static UpgradeCostCalculator getInstance() {
        if (instance == null) {
            instance = new UpgradeCostCalculator();
        }
        return instance;
    }

    public static BigNumber getLevelCost(int level) {
        level++;
        int index = level;
        BigNumber number = getInstance().costCache.get(index);
        if (number == null) {
        // With L the incremented level and m=min(L,140), cost is
        // (1.6^(m-1)+(m-1))*10*1.15^max(L-140,0), doubled when L>2 and truncated; level 2 gives
        // (2.56+2)*10*2=91.2, so 91.
        BigDecimal value = new BigDecimal("1.6").pow(Math.min(level, 140) - 1).add(BigDecimal.valueOf(Math.min(level, 140) - 1)).multiply(BigDecimal.valueOf(10.0)).multiply(new BigDecimal("1.15").pow(Math.max(level - 140, 0)));
        if ((level ) > 2) value = value.multiply(BigDecimal.valueOf(2.0));

        number = new BigNumber(value.toBigInteger());
            getInstance().costCache.put(index, number);
        }
        number.lock();
        return number;
    }

    public static BigNumber getStepCost(int level) {
        // Nine steps per level: level 17 has longLevel 1 and step 8, so with costs 26 and 91 it
        // computes (91-26)*1+26=91, tripled to 273.
        int longLevel = level / 9;
        int step = level % 9;
        BigNumber main = getLevelCost(longLevel);
        BigNumber next = getLevelCost(longLevel + 1);
        BigNumber cost = getInstance().scratch;
        cost.unlock();
        cost.copyFrom(next);
        cost.subtract(main).multiplyScalar(longLevel).add(main);
        if (step == 8) cost.multiplyScalar(3);
        cost.lock();
        return cost;
    }

    public static BigNumber getSecondaryCost(int level) {
        level++;
        int index = level;
        BigNumber number = getInstance().priceCache.get(index);
        if (number == null) {
        int ten = (int)Math.floor(level / 10);
        int five = (int)Math.floor(level / 5);

        // Level 9 becomes 10, giving five=2 and ten=1: 1.7^2*1.2*10=34.68, rounded to seven digits
        // and truncated to 34.
        BigDecimal value = new BigDecimal("1.7").pow(five).multiply(new BigDecimal("1.2").pow(ten)).multiply(BigDecimal.valueOf(level)).round(MathContext.DECIMAL32);

        number = new BigNumber(value.toBigInteger());
            getInstance().priceCache.put(index, number);
        }
        number.lock();
        return number;
    }

    public static int getExperience(int lev) {
        int level = lev - 1;
        int experience;
        // lev 1 gives level 0 and floor(1*5)*3=15; the int cast saturates at Integer.MAX_VALUE for
        // very large levels.
        if (level < 15) {
            experience = (int) (Math.floor(Math.pow(1.07f, level) * (level + 5)) * 3);
        }
        else if (level >= 15 && level < 60) {
            experience = (int) (Math.floor(Math.pow(1.075f, level) * 20) * 2.6f);
        }
        else if (level >= 60 && level < 120) {
            experience = (int) (Math.floor(Math.pow(1.03, level) * 900));
        }
        else if (level >= 120 && level < 215) {
            experience = (int) (Math.floor(Math.pow(1.014f, level) * 7500));
        }
        else {
            experience = (int) (Math.floor(Math.pow(1.04f, level) * 35));
        }
        return experience;
    }

    public static PriceVO getPrice(int level) {
        String[] components = {"copper", "steel-bar", "silver", "gold", "copper-bar", "iron-bar", "silver-bar", "gold-bar", "circuits", "lamp", "amber-jew", "battery"};
        String[] gems = {"arcanite", "anaptanium", "trillium", "red-beryl"};
        int[] countas = new int[]{200, 500, 1000, 1500, 2000, 3000, 5000, 7000, 9000, 10000};
        HashMap<String, String> pr = new HashMap();
        PriceVO priceVO;
        // Every tenth level above 0 costs gem l%4 in quantity l, level 20 giving trillium 2; other
        // levels take component level%12 at their tens-band quantity, level 13 giving 500
        // steel-bar, so they must stay below 100 to index countas.
        if (level > 0 && (level % 10) == 0) {
            int l = level / 10;
            pr.clear();
            pr.put(gems[l % gems.length], "" + l);
            priceVO = new PriceVO(pr);
        } else {
            int i = level / 10;
            pr.clear();
            pr.put(components[level % components.length], "" + countas[i]);
            priceVO = new PriceVO(pr);
        }
        return priceVO;
    }

    public static float getMultiplier(int level) {
        // Grows by 0.02 per level, so level 25 yields 1.5.
        return 1 + ((float)level / 50);
    }

    public static void clearCaches() {
        if (instance != null) {
            instance.costCache.clear();
            instance.priceCache.clear();
            instance.costCache = null;
            instance.priceCache = null;

            instance = null;
        }
    }
}
