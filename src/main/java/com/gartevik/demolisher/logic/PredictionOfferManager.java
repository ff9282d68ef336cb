/*
 * Decides which shop offers and gift bundles a player sees. The choice uses predicted player
 * stats, purchase history and a remote-config setting that names the prediction method. The class
 * registers with MessageDispatcher and reacts to game start, player stats and remote config
 * messages; onMessage sends each one to sage, skyfall or default handling. updateSpendingStatus
 * fills predictedStats from purchases, and applyOfferRules turns predictedStats and mine progress
 * into offers and dialogs. For purchase data to count, updateSpendingStatus must run first.
 */
package com.gartevik.demolisher.logic;

import com.badlogic.gdx.utils.Timer;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.data.PlayerData;
import com.gartevik.demolisher.data.vo.BundleVO;
import com.gartevik.demolisher.data.vo.ChestVO;
import com.gartevik.demolisher.data.vo.CrystalPackVO;
import com.gartevik.demolisher.data.vo.RemoteConfigConst;
import com.gartevik.demolisher.data.vo.gpgs.PlayerPredictedStats;
import com.gartevik.demolisher.logic.offer.OfferController;
import com.gartevik.demolisher.util.Log2;

import java.util.HashMap;

public class PredictionOfferManager implements MessageObserver {

	public PlayerPredictedStats predictedStats = new PlayerPredictedStats();
	/**
	 * The field initializers read the game from MessageDispatcher, so it must be set before this
	 * class is constructed.
	 */
	private MainGame game = MessageDispatcher.getGame();
	private PlayerData playerData = game.gameData;
	private OfferController shop = game.buildingManager;


	public PredictionOfferManager () {
		MessageDispatcher.register(this);
	}

	/**
	 * Does nothing before the tutorial ends. The checks are independent, so one call can show a
	 * welcome-back bundle, a churn bundle and a shop offer together.
	 */
	private void applyOfferRules () {

		if (playerData.isTutorialEnded()) {



			// Example: 8 days away with 31 sessions qualifies; 8 days away with 10 sessions also
			// needs a mine segment above 11.
			if (predictedStats.daysSinceLastPlayed > 6 && (predictedStats.numberOfSessions > 30 || playerData.getMineData().currentSegment > 11)) {
				giveWelcomeBackBundle();
			}

			if (predictedStats.churnProbability == 1) {
				BundleVO vo = new BundleVO();
				// Both branches give the same coins and crystals. The chest is the rare listing's
				// chest when the player owns both buildings or is at segment 5 or lower; otherwise
				// it is a custom chest.
				if ((playerData.countBuildings("water_collector_building") != 0 && playerData.countBuildings("green_house_building") != 0) || playerData.getMineData().currentSegment <= 5) {
					vo.setsCoins("10000");
					vo.setCrystals(15);
					vo.setChestVO(game.saveData.chestListings.get("rare").getChest());
				} else {
					vo.setsCoins("10000");
					vo.setCrystals(15);
					HashMap<String, Integer> chest = new HashMap<String, Integer>();

					chest.put("trillium", 2);
					chest.put("moonstone", 4);
					chest.put("red-beryl", 5);
					vo.setChestVO(new ChestVO("ui-shop-rare-chest", "custom", chest));
				}

				game.dialogManager.giftBundleDialog.show(vo, MessageDispatcher.localize("$CD_YOU_CAME_BACK"), MessageDispatcher.localize("$CD_THANKS_FOR_TAKING_CARE"));
			}
			// The spender and whale packs never both start: a highSpenderProbability of 1 selects
			// only the whale pack.
			if (predictedStats.spendProbability == 1 && predictedStats.highSpenderProbability < 1) {
				shop.startOffer("spender_pack");
			}
			if (predictedStats.highSpenderProbability == 1) {
				shop.startOffer("whale_pack");
			}
		}
	}

	private void offerSpecialPack () {

		if(playerData.isTutorialEnded()) {
			shop.startOffer("special_pack");
		}
	}

	private void handleSageOffers () {

		if (playerData.isTutorialEnded()) {

			// When the remote flag is true, prediction is skipped and the whale pack starts
			// directly.
			if (RemoteConfigConst.getConstBooleanValue("spend_probability_sage")) {
				shop.startOffer("whale_pack");
			} else {
				applyDefaultOffers();
			}
		}

	}

	private void applyDefaultOffers() {
		updateSpendingStatus();
		applyOfferRules();
	}

	private void giveWelcomeBackBundle () {
		ChestVO chestVO = game.saveData.chestListings.get("rare").getChest();

		BundleVO vo = new BundleVO();
		vo.setCrystals(10);
		vo.setsCoins("10000");
		vo.setChestVO(chestVO);
		vo.setChestQuantity(2);
		game.dialogManager.giftBundleDialog.show(vo, MessageDispatcher.localize("$O2D_LBL_WELCOMBACK"), MessageDispatcher.localize("$CD_LONG_TIME_NO_SEE"));
	}
	
	@Override
	public String[] getMessages () {

		return new String[] {"GAME_STARTED", "PLAYER_STATS_RECEIVED", "REMOTE_CONFIG_RECEIVED"};
	}

	@Override
	public void onMessage (String message, Object payload) {
		
		// The method is read again on every message, so a remote config change affects later
		// messages.
		String preffered_prediction_method = RemoteConfigConst.getConstStringValue("preferred_prediction_method");
		Log2.log("PREDICTION METHOD - " + preffered_prediction_method);

		if (preffered_prediction_method.equals("sage") && message.equals("REMOTE_CONFIG_RECEIVED")) {
			handleSageOffers();
			Log2.log("HANDLE METHOD - SAGE");
		} else if (preffered_prediction_method.equals("skyfall") && message.equals("PLAYER_STATS_RECEIVED")) {
			if (message.equals("PLAYER_STATS_RECEIVED")) {
				// The payload replaces the whole stats object. For invalid stats,
				// updateSpendingStatus then writes purchase-based values into that new object.
				predictedStats = (PlayerPredictedStats)payload;
				if(predictedStats.isInvalid()){
					applyDefaultOffers();
					Log2.log("HANDLE METHOD - SKYFALL BUT DUMMY");
				} else{
					applyOfferRules();
					Log2.log("HANDLE METHOD - SKYFALL");
				}
			}
		} else if (preffered_prediction_method.equals("default") && message.equals("REMOTE_CONFIG_RECEIVED")) {
			applyDefaultOffers();
			Log2.log("HANDLE METHOD - DUMMY");
		}
		
		// Every remote config message tries the special pack, whatever the method.
		if(message.equals("REMOTE_CONFIG_RECEIVED")){
			offerSpecialPack();
		}

		if (message.equals("GAME_STARTED")) {
			Log2.log("HANDLE METHOD - GAME STARTED");
			updateSpendingStatus();
			// On iOS the offers apply at once. On other platforms with skyfall they wait 5 seconds
			// and read the method again, then try the special pack either way.
			if (playerData.isIos()) {
				applyOfferRules();
				Log2.log("HANDLE METHOD - SKYFALL ios or deskyop");
				offerSpecialPack();

			}
			else if (preffered_prediction_method.equals("skyfall")) {
				Timer.instance().scheduleTask(new Timer.Task() {
					@Override
					public void run () {
						if (RemoteConfigConst.getConstStringValue("preferred_prediction_method").equals("skyfall")) {
							applyOfferRules();
							Log2.log("HANDLE METHOD - SKYFALL with timer");
						}else{
							Log2.log("HANDLE METHOD - CHANGED");
						}
						offerSpecialPack();
					}
				}, 5);
			}
		}

	}

	@Override
	public MessageMode[] getModes () {

		return new MessageMode[] {};
	}

	// Owning any crystal pack from index 2 on marks the player as a high spender.
	private void updateSpendingStatus () {

		if (playerData.isTutorialEnded()) {
			predictedStats.daysSinceLastPlayed = playerData.getDaysSinceLastSave();
			com.badlogic.gdx.utils.Array<CrystalPackVO> packs = MessageDispatcher.getGame().saveData.crystalPacks;
			// With exactly two packs the loop has no index to check, so only the hasPurchases
			// branch can apply.
			if (packs.size >= 2) {
				boolean wasPurchased = false;
				for (int i = 2; i < packs.size; i++) {
					if (playerData.isPurchased(packs.get(i).getId())) {
						wasPurchased = true;
						break;
					}
				}
				if (wasPurchased) {
					predictedStats.highSpenderProbability = 1;
					return;
				}

				// Any other purchase sets spend to 1 and high to 0.5, which leads applyOfferRules
				// to the spender pack.
				if (playerData.hasPurchases()) {
					predictedStats.spendProbability = 1;
					predictedStats.highSpenderProbability = 0.5f;
				}
			}
		}

	}
}
