/*
 * Accumulates item drops by name, with addMaterial as a shortcut that tags each drop as a
 * material.
 */
package com.gartevik.demolisher.data;

import com.gartevik.demolisher.data.vo.DropVO;

import java.util.HashMap;

public class LootCollection {
    public float bonusMultiplier, baseMultiplier;
    public HashMap<String, DropVO> drops = new HashMap<>();

    public void addMaterial(String key, int amount) {
        addDrop(key, amount, DropVO.DropItemType.MATERIAL);
    }

    public void addDrop(String name, int amount, DropVO.DropItemType type) {
        DropVO vo = new DropVO();
        vo.name = name;
        vo.amount = amount;
        vo.type = type;

        // A repeated name keeps its first entry and type and only adds the amount: 5 then 3 gives
        // 8.
        if (drops.get(vo.name) == null) {
            drops.put(vo.name, vo);
        } else {
            drops.get(vo.name).amount += vo.amount;
        }
    }
}
