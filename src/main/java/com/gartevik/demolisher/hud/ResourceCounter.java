package com.gartevik.demolisher.hud;

import com.gartevik.demolisher.data.vo.RemoteConfigConst;
import com.gartevik.demolisher.core.MessageDispatcher;

import java.util.HashMap;

public class ResourceCounter {
	private HashMap<String, Integer> resourceCounts;
	
	public ResourceCounter () {
		resourceCounts = new HashMap<>();
	}
	/**
	 * Records the count for a resource, unless the resource is tagged "real".
	 * @param id resource id
	 */
	public void onMaterialAdded(String id, int count) {
		// The id must exist in materials. A later count for the same id replaces the earlier one.
		if (!MessageDispatcher.getGame().saveData.materials.get(id).getTags().contains(
				"real", false)) {
			resourceCounts.put(id, count);
		}
	}
	/**
	 * Passes the recorded counts to the resource multiplier dialog when remote config enables it
	 */
	public void start() {
		if (RemoteConfigConst.getConstBooleanValue("res_double_dialog_enable")) {
			// Passes the map itself. Recorded counts are not cleared here.
			MessageDispatcher.getGame().dialogManager.offlineResMultiplierDialog.setMaterials(resourceCounts);
		}
	}
}
