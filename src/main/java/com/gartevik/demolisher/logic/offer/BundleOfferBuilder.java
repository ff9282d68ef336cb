/*
 * Builds a one-off bundle offer for a rare material the player is short of. The constructor
 * records today's weekday range and copies six special-offer prices from save data into a standard
 * list and a premium list. build() then gathers shortfalls from next building upgrades, unbuilt
 * unlocked blueprints and unlearned bot actions, picks one of them by weekday, and wraps it with
 * an offer price, dust and crystals in a BundleResult. All game state is read through
 * MessageDispatcher.getGame(), so the game must be set up before construction and before build().
 */
package com.gartevik.demolisher.logic.offer;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.data.vo.BundleVO;
import com.gartevik.demolisher.data.vo.PriceVO;
import com.gartevik.demolisher.data.vo.SpecialOfferPriceVO;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;

import java.util.Calendar;
import java.util.Date;

public class BundleOfferBuilder {

    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). dayOfWeek is kept in 1..6 and
     * nextDay is always dayOfWeek + 1, so the pair marks one seventh-wide slice of the
     * missing-item list.
     */
    private int dayOfWeek;
    private int nextDay;

    /**
     * The constructor fills premiumOffers from specialOfferPrices indices 3 to 5 and
     * standardOffers from indices 0 to 2, so that list needs at least six entries when the builder
     * is created.
     */
    private Array<SpecialOfferPriceVO> premiumOffers = new Array<>();
    private Array<SpecialOfferPriceVO> standardOffers = new Array<>();
    /**
     * Nothing clears this list, so calling build() twice on one instance appends a second round of
     * shortfalls to the first.
     */
    private Array<MissingItem> missingItems = new Array<>();

    public BundleOfferBuilder() {
        computeDays();

        loadOfferLists();
    }

    private void loadOfferLists() {
        premiumOffers.add(MessageDispatcher.getGame().saveData.specialOfferPrices.get(3));
        premiumOffers.add(MessageDispatcher.getGame().saveData.specialOfferPrices.get(4));
        premiumOffers.add(MessageDispatcher.getGame().saveData.specialOfferPrices.get(5));

        standardOffers.add(MessageDispatcher.getGame().saveData.specialOfferPrices.get(0));
        standardOffers.add(MessageDispatcher.getGame().saveData.specialOfferPrices.get(1));
        standardOffers.add(MessageDispatcher.getGame().saveData.specialOfferPrices.get(2));
    }

    private void computeDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // on the last day of the week the range is shifted back so it stays within the week
        if (dayOfWeek == 7) {
            dayOfWeek = 6;
            nextDay = 7;
        } else {
            nextDay = dayOfWeek + 1;
        }

    }

    /**
     * Returns null when no rare material is short anywhere. Otherwise the result holds the chosen
     * item, its offer price and the filled bundle.
     */
    public BundleResult build() {
        BundleResult result = new BundleResult();
        BundleVO bundle = new BundleVO();
        // The order of these three calls fixes list positions: upgrade shortfalls come first, then
        // deploy shortfalls, then bot-action shortfalls. The weekday slice below picks by
        // position.
        addMissingUpgradeItems();
        addMissingDeployItems();
        addMissingBuildingItems();
        if (missingItems.size == 0) {
            return null;
        }

        // pick an item from the slice of the list that belongs to the current weekday
        int index = MathUtils.random(missingItems.size * dayOfWeek / 7, missingItems.size * nextDay / 7);
        // The upper bound can equal size. For example, 10 items on Saturday give random(8, 10),
        // and a roll of 10 is pulled back to 9.
        if (index >= missingItems.size) {
            index = missingItems.size - 1;
        }

        result.item = missingItems.get(index);
        SpecialOfferPriceVO offer;

        // Only a spend probability of exactly 1 selects the premium list and 20 dust; any other
        // value gets the standard list and 10 dust. Either list is indexed by dayOfWeek % 3, so
        // Sunday (1) takes its second entry and Tuesday (3) its first.
        if (MessageDispatcher.getGame().missionManager.predictedStats.spendProbability == 1) {
            offer = premiumOffers.get(dayOfWeek % premiumOffers.size);
            bundle.getMaterials().put("dust", 20);
            bundle.setCrystals(calculateCrystals(offer.price, result.item.count));
        } else {
            offer = standardOffers.get(dayOfWeek % standardOffers.size);
            bundle.getMaterials().put("dust", 10);
            bundle.setCrystals(calculateCrystals(offer.price, result.item.count));
        }

        // The shortfall itself goes into the bundle as a material entry next to the dust, and
        // coins are set to zero.
        bundle.getMaterials().put(result.item.material, result.item.count);
        bundle.setsCoins("0");

        result.offer = offer;
        result.bundle = bundle;

        return result;
    }

    /**
     * Subtracts a tenth of the required count, rounded, from the offer price and turns the
     * remainder into crystals at 50 per unit. It falls back to 10 crystals when the price does not
     * exceed that tenth. Example: price 4.99 and count 23 give round(2.3) = 2, then (4.99 - 2) *
     * 50 = 149.5, which truncates to 149. A count of 60 gives 6, which is above the price, so the
     * result is 10.
     */
    private int calculateCrystals(float priceUSD, int requiredCount) {
        int uiCost = Math.round((float) requiredCount / 10);
        int gemCost = 0;
        if (priceUSD - uiCost > 0) {
            gemCost = (int) ((priceUSD - uiCost) * 50);
        } else {
            gemCost = 10;
        }

        return gemCost;
    }

    /**
     * Adds a shortfall for each bot action not yet learned in bot slot 0 whose price is a rare
     * material the player lacks enough of. The scan runs once per owned bot_building with a level
     * of 0 or more, so two such buildings add the same actions twice.
     */
    private void addMissingBuildingItems() {

        for (int i = 0; i < MessageDispatcher.getGame().gameData.getOwnedBuildings().size; i++) {
            BuildingVO vo = (BuildingVO) MessageDispatcher.getGame().gameData.getOwnedBuildings().get(i);
            if (vo.blueprint.equals("bot_building") && 0 < vo.currentLevel + 1) {
                for (BotActionData botAction : MessageDispatcher.getGame().saveData.botActions.values()) {
                    String actionId = botAction.getId();
                    if (!MessageDispatcher.getGame().gameData.getBotSlot(0).learnedActions.contains(actionId, false)) {
                        String material = botAction.getPrice().material;

                        if (MessageDispatcher.getGame().saveData.materials.get(material).getTags().contains("rare", false)) {

                            int requiredCount = botAction.getPrice().count.getValue();
                            if (MessageDispatcher.getGame().gameData.getMaterialAmount(material) < requiredCount) {
                                MissingItem item = new MissingItem();
                                // count is the shortfall; for example, a price of 30 with 12 owned
                                // yields 18.
                                item.count = requiredCount - MessageDispatcher.getGame().gameData.getMaterialAmount(material);
                                item.material = material;
                                item.message = MessageDispatcher.localize("$CD_LBL_BUILDING_DEPLOY_NECESSARY_ITEMS", MessageDispatcher.getGame().saveData.materials.get(material).getTitle(), botAction.getTitle());
                                addMissingItem(item);
                            }
                        }
                    }
                }
            }
        }
    }

    private void addMissingItem(MissingItem item) {
        missingItems.add(item);
    }

    /**
     * For each owned building below its last upgrade, checks the next upgrade's price and records
     * each rare material the player holds less of than required.
     */
    private void addMissingUpgradeItems() {
        for (int i = 0; i < MessageDispatcher.getGame().gameData.getOwnedBuildings().size; i++) {
            BuildingVO vo = (BuildingVO) MessageDispatcher.getGame().gameData.getOwnedBuildings().get(i);
            BuildingBluePrintVO bluePrintVO = MessageDispatcher.getGame().saveData.buildingData.blueprints.get(vo.blueprint);

            // currentLevel indexes upgrades, so a building at index upgrades.size - 1 is at its
            // last level and is skipped. The next level's price is at currentLevel + 1.
            if (vo.currentLevel < bluePrintVO.upgrades.size - 1) {
                PriceVO priceVO = bluePrintVO.upgrades.get(vo.currentLevel + 1).priceVO;
                if (priceVO != null) {
                    if (priceVO.resources != null && priceVO.resources.size() > 0) {
                        for (String material : priceVO.resources.keySet()) {
                            if (MessageDispatcher.getGame().saveData.materials.get(material).getTags().contains("rare", false)) {
                                // Resource amounts are stored as strings and parsed here, so they
                                // must be integer text.
                                if (MessageDispatcher.getGame().gameData.getMaterialAmount(material) < Integer.parseInt(priceVO.resources.get(material))) {
                                    MissingItem item = new MissingItem();
                                    item.count = Integer.parseInt(priceVO.resources.get(material)) - MessageDispatcher.getGame().gameData.getMaterialAmount(material);
                                    item.material = material;
                                    item.message = MessageDispatcher.localize("$CD_LBL_BUILDING_UPGRADE_NECESSARY_ITEMS", MessageDispatcher.getGame().saveData.materials.get(material).getTitle(), bluePrintVO.name, (vo.currentLevel + 1));
                                    missingItems.add(item);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For each blueprint the player owns none of and whose unlock segment has been reached, checks
     * its first price and records each rare material that is short.
     */
    private void addMissingDeployItems() {
        for (String bId : MessageDispatcher.getGame().saveData.buildingData.blueprints.keySet()) {
            BuildingBluePrintVO bluePrintVO = MessageDispatcher.getGame().saveData.buildingData.blueprints.get(bId);

            if (MessageDispatcher.getGame().gameData.countBuildings(bluePrintVO.id) == 0) {
                if (bluePrintVO.unlockSegment <= MessageDispatcher.getGame().gameData.getMineData().currentSegment) {

                    // Only the first price is looked at, so later prices of a blueprint never
                    // produce items.
                    PriceVO priceVO = bluePrintVO.prices.get(0);
                    if (priceVO.resources != null && priceVO.resources.size() > 0) {
                        for (String material : priceVO.resources.keySet()) {
                            if (MessageDispatcher.getGame().saveData.materials.get(material).getTags().contains("rare", false)) {
                                if (MessageDispatcher.getGame().gameData.getMaterialAmount(material) < Integer.parseInt(priceVO.resources.get(material))) {
                                    MissingItem item = new MissingItem();
                                    item.count = Integer.parseInt(priceVO.resources.get(material)) - MessageDispatcher.getGame().gameData.getMaterialAmount(material);
                                    item.material = material;
                                    item.message = MessageDispatcher.localize("$CD_LBL_BUILDING_DEPLOY_NECESSARY_ITEMS", MessageDispatcher.getGame().saveData.materials.get(material).getTitle(), bluePrintVO.name);
                                    missingItems.add(item);
                                }
                            }
                        }
                    }

                }
            }


        }
    }

    /**
     * Filled by build(): offer is the chosen price entry, item is the shortfall, and bundle holds
     * the contents built from them. This is an inner non-static class, so instances belong to an
     * enclosing builder.
     */
    public class BundleResult {
        public SpecialOfferPriceVO offer;
        public BundleOfferBuilder.MissingItem item;
        public BundleVO bundle;
    }

    /**
     * One rare-material shortfall: the material key, how many units are missing, and a localized
     * line naming the material and what needs it.
     */
    public class MissingItem {
        public String material;
        public int count;
        public String message;
    }
}
