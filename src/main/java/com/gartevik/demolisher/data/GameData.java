/*
 * load parses the XML once into the public maps and lists, then builds BuildingBlueprints and
 * indexes the recipes and chemicals in each blueprint's generalConfig into materialTimes. Some
 * collections are derived while loading: languageCodes and spellNames repeat the keys in file
 * order, quests flattens every group, and discoveries, expeditions and caveExpeditions flatten
 * each cave's tree. The lookups below scan these collections linearly and need load to have run. A
 * repeated key replaces the earlier value, and a LinkedHashMap keeps that key at its first
 * position.
 */
package com.gartevik.demolisher.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.XmlReader;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.data.vo.BageVO;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.ChemicalConfigVO;
import com.gartevik.demolisher.data.vo.ChestListingVO;
import com.gartevik.demolisher.data.vo.CrystalPackVO;
import com.gartevik.demolisher.data.vo.LanguagesVO;
import com.gartevik.demolisher.data.vo.LevelsVO;
import com.gartevik.demolisher.data.vo.MaterialConfigVO;
import com.gartevik.demolisher.data.vo.MaterialVO;
import com.gartevik.demolisher.data.vo.OfferVO;
import com.gartevik.demolisher.data.vo.PlanetConfigVO;
import com.gartevik.demolisher.data.vo.RecipeVO;
import com.gartevik.demolisher.data.vo.RemoteConfigConst;
import com.gartevik.demolisher.data.vo.SpecialOfferPriceVO;
import com.gartevik.demolisher.data.vo.SubtitleTrackVO;
import com.gartevik.demolisher.data.vo.TapeData;
import com.gartevik.demolisher.data.vo.TradeLocationVO;
import com.gartevik.demolisher.data.vo.botactions.BotActionData;
import com.gartevik.demolisher.data.vo.expedition.CaveData;
import com.gartevik.demolisher.data.vo.expedition.DiscoveryData;
import com.gartevik.demolisher.data.vo.expedition.ExpeditionData;
import com.gartevik.demolisher.data.vo.quests.QuestData;
import com.gartevik.demolisher.data.vo.quests.QuestGroupData;
import com.gartevik.demolisher.data.vo.spell.SpellData;
import com.gartevik.demolisher.logic.blueprint.BuildingBlueprints;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The static game data (MainGame.saveData), read once by load() from json/building_blueprints.json
 * and json/game_data.xml. The XML root holds these sections, each a list of the named children
 * (their format is described on the VO each becomes): languages/language, countries/country (text),
 * materials/material (name title description cost hp, tag children), planet (PlanetConfigVO),
 * levels/level, spells/spell, questGroups/group, caves/cave, tapes/tape, offers/offer,
 * chests/listing, crystalPacks/pack, specialOfferPrices/offerPrice, botActions/action,
 * botNames/name (text), tradeLocations/location, badges/badge, timers/timer (id duration),
 * subtitles/track (id, line children) and remoteConfig/const (key value). The maps keep file order.
 */
public class GameData {

    public LinkedHashMap<String, LanguagesVO> languages = new LinkedHashMap<>();
    /**
     * The keys of languages in file order, kept as a list.
     */
    public Array<String> languageCodes = new Array<>();
    /**
     * Empty until load, then one entry per country element in file order.
     */
    public String[] countries = new String[0];
    public LinkedHashMap<String, MaterialVO> materials = new LinkedHashMap<>();
    /**
     * Null until load reads the single planet element.
     */
    public PlanetConfigVO config;
    /**
     * Keyed by each level's index attribute; a plain HashMap, so iteration order is not file
     * order.
     */
    public HashMap<Integer, LevelsVO> levels = new HashMap<>();
    public LinkedHashMap<String, SpellData> spells = new LinkedHashMap<>();
    /**
     * The keys of spells in file order.
     */
    public Array<String> spellNames = new Array<>();
    public LinkedHashMap<String, QuestGroupData> questGroups = new LinkedHashMap<>();
    /**
     * Every quest of every group by id; a quest id used in two groups keeps the later group's
     * quest.
     */
    public HashMap<String, QuestData> quests = new HashMap<>();
    public LinkedHashMap<String, CaveData> caves = new LinkedHashMap<>();
    /**
     * The discoveries of every cave, keyed by their own id.
     */
    public HashMap<String, DiscoveryData> discoveries = new HashMap<>();
    /**
     * Keyed by the item id each expedition brings back.
     */
    public HashMap<String, ExpeditionData> expeditions = new HashMap<>();
    /**
     * Per cave id, all expeditions of its discoveries in file order, including those whose item id
     * is repeated elsewhere and so kept only once in expeditions.
     */
    public HashMap<String, Array<ExpeditionData>> caveExpeditions = new HashMap<>();
    public HashMap<String, TapeData> tapes = new HashMap<>();
    public LinkedHashMap<String, OfferVO> offers = new LinkedHashMap<>();
    public LinkedHashMap<String, ChestListingVO> chestListings = new LinkedHashMap<>();
    /**
     * Kept as lists because getShopItem searches them by id.
     */
    public Array<CrystalPackVO> crystalPacks = new Array<>();
    public Array<SpecialOfferPriceVO> specialOfferPrices = new Array<>();
    public LinkedHashMap<String, BotActionData> botActions = new LinkedHashMap<>();
    public Array<String> botNames = new Array<>();
    public LinkedHashMap<String, TradeLocationVO> tradeLocations = new LinkedHashMap<>();
    public LinkedHashMap<String, BageVO> badges = new LinkedHashMap<>();
    /**
     * Durations in seconds of the game's fixed timers, e.g. "claim".
     */
    public HashMap<String, Integer> timers = new HashMap<>();
    /**
     * Null until load builds it.
     */
    public BuildingBlueprints buildingData;
    /**
     * The recipes and chemicals of every building blueprint, keyed by what they make; their time
     * is how long one unit takes.
     */
    public HashMap<String, MaterialConfigVO> materialTimes = new HashMap<>();
    /**
     * Private; read only through getSubtitleTrack.
     */
    private HashMap<String, SubtitleTrackVO> subtitleTracks = new HashMap<>();

    public void load() {
        // Every section must be present: getChildByName returns null for a missing one, and the
        // next call on it then throws.
        XmlReader.Element root = new XmlReader().parse(Gdx.files.internal("json/game_data.xml"));

        for (XmlReader.Element element : root.getChildByName("languages").getChildrenByName("language")) {
            LanguagesVO language = new LanguagesVO(element);
            languages.put(language.getId(), language);
            languageCodes.add(language.getId());
        }
        Array<XmlReader.Element> countryElements = root.getChildByName("countries").getChildrenByName("country");
        countries = new String[countryElements.size];
        for (int i = 0; i < countries.length; i++) {
            countries[i] = countryElements.get(i).getText();
        }
        for (XmlReader.Element element : root.getChildByName("materials").getChildrenByName("material")) {
            MaterialVO material = new MaterialVO();
            material.setName(element.getAttribute("name"));
            // Localized now, so the texts stay in the language active when load runs; a missing
            // description is passed to localize as null.
            material.setTitle(MessageDispatcher.localize(element.getAttribute("title")));
            material.setDescription(MessageDispatcher.localize(element.getAttribute("description", null)));
            // Cost and hp default to 0 when the attribute is absent.
            material.setCost(element.getIntAttribute("cost", 0));
            material.setHP(element.getFloatAttribute("hp", 0));
            for (XmlReader.Element tag : element.getChildrenByName("tag")) {
                material.addTag(tag.getText());
            }
            materials.put(material.getName(), material);
        }
        config = new PlanetConfigVO(root.getChildByName("planet"));
        for (XmlReader.Element element : root.getChildByName("levels").getChildrenByName("level")) {
            // The index attribute is required; getIntAttribute throws when it is missing.
            levels.put(element.getIntAttribute("index"), new LevelsVO(element));
        }
        for (XmlReader.Element element : root.getChildByName("spells").getChildrenByName("spell")) {
            SpellData spell = new SpellData(element);
            spells.put(spell.getName(), spell);
            spellNames.add(spell.getName());
        }
        for (XmlReader.Element element : root.getChildByName("questGroups").getChildrenByName("group")) {
            QuestGroupData group = new QuestGroupData(element);
            questGroups.put(group.getId(), group);
            // Flattens each group's quests into the shared quests map.
            for (QuestData quest : group.getQuests()) {
                quests.put(quest.getId(), quest);
            }
        }
        for (XmlReader.Element element : root.getChildByName("caves").getChildrenByName("cave")) {
            CaveData cave = new CaveData(element);
            caves.put(cave.getId(), cave);
            // A fresh list per cave, so a cave with no expeditions still gets an empty entry.
            Array<ExpeditionData> caveList = new Array<>();
            for (DiscoveryData discovery : cave.getDiscoveries()) {
                discoveries.put(discovery.getId(), discovery);
                for (ExpeditionData expedition : discovery.getExpeditions()) {
                    // Two expeditions with the same item id leave only the later one here.
                    expeditions.put(expedition.getItemId(), expedition);
                    caveList.add(expedition);
                }
            }
            caveExpeditions.put(cave.getId(), caveList);
        }
        for (XmlReader.Element element : root.getChildByName("tapes").getChildrenByName("tape")) {
            TapeData tape = new TapeData(element);
            tapes.put(tape.id, tape);
        }
        for (XmlReader.Element element : root.getChildByName("offers").getChildrenByName("offer")) {
            OfferVO offer = new OfferVO(element);
            offers.put(offer.id, offer);
        }
        for (XmlReader.Element element : root.getChildByName("chests").getChildrenByName("listing")) {
            ChestListingVO listing = new ChestListingVO(element);
            chestListings.put(listing.getId(), listing);
        }
        for (XmlReader.Element element : root.getChildByName("crystalPacks").getChildrenByName("pack")) {
            // Every pack is kept, even one whose id repeats.
            crystalPacks.add(new CrystalPackVO(element));
        }
        for (XmlReader.Element element : root.getChildByName("specialOfferPrices").getChildrenByName("offerPrice")) {
            specialOfferPrices.add(new SpecialOfferPriceVO(element));
        }
        for (XmlReader.Element element : root.getChildByName("botActions").getChildrenByName("action")) {
            BotActionData action = new BotActionData(element);
            botActions.put(action.getId(), action);
        }
        for (XmlReader.Element element : root.getChildByName("botNames").getChildrenByName("name")) {
            botNames.add(element.getText());
        }
        for (XmlReader.Element element : root.getChildByName("tradeLocations").getChildrenByName("location")) {
            TradeLocationVO location = new TradeLocationVO(element);
            tradeLocations.put(location.id, location);
        }
        for (XmlReader.Element element : root.getChildByName("badges").getChildrenByName("badge")) {
            BageVO badge = new BageVO(element);
            badges.put(badge.getId(), badge);
        }
        for (XmlReader.Element element : root.getChildByName("timers").getChildrenByName("timer")) {
            // Both id and duration are required; a missing duration throws.
            timers.put(element.getAttribute("id"), element.getIntAttribute("duration"));
        }
        for (XmlReader.Element element : root.getChildByName("subtitles").getChildrenByName("track")) {
            subtitleTracks.put(element.getAttribute("id"), new SubtitleTrackVO(element));
        }
        // Defaults of the remote-config constants; the platform may replace them later.
        for (XmlReader.Element element : root.getChildByName("remoteConfig").getChildrenByName("const")) {
            // Overwrites any value already held under the same key, so running load after a remote
            // fetch would bring back these defaults.
            RemoteConfigConst.values.put(element.getAttribute("key"), element.getAttribute("value"));
        }

        buildingData = new BuildingBlueprints();
        Json json = new Json();
        // JSON fields with no matching field in RecipeVO or ChemicalConfigVO are skipped instead
        // of throwing.
        json.setIgnoreUnknownFields(true);
        for (BuildingBluePrintVO blueprint : buildingData.blueprints.values()) {
            // A blueprint without generalConfig adds nothing to materialTimes.
            if (blueprint.generalConfig != null) {
                readMaterialTimes(json, blueprint.generalConfig.get("recipes"), RecipeVO.class);
                readMaterialTimes(json, blueprint.generalConfig.get("chemicals"), ChemicalConfigVO.class);
            }
        }
    }

    /**
     * Each child of list becomes an instance of type, keyed by its name. A chemical read after a
     * recipe with the same name, or a later blueprint making the same thing, leaves only the last
     * one read.
     */
    private void readMaterialTimes(Json json, JsonValue list, Class<? extends MaterialConfigVO> type) {
        // Null when the blueprint has no such section.
        if (list == null) {
            return;
        }
        for (JsonValue child : list) {
            MaterialConfigVO config = json.readValue(type, child);
            materialTimes.put(config.name, config);
        }
    }

    public SubtitleTrackVO getSubtitleTrack(String id) {
        // Null for an unknown id.
        return subtitleTracks.get(id);
    }

    /**
     * The cave lying in the given mine segment, or null.
     */
    public CaveData getCave(int segment) {
        // Returns the first cave in file order whose segment matches.
        for (CaveData cave : caves.values()) {
            if (cave.getSegment() == segment) {
                return cave;
            }
        }
        return null;
    }

    /**
     * What a store product id buys: a CrystalPackVO, an OfferVO (by its productId) or a
     * SpecialOfferPriceVO; null when the id is unknown.
     */
    public Object getShopItem(String productId) {
        // When an id appears in several lists, crystal packs win, then offers, then special
        // prices.
        for (CrystalPackVO pack : crystalPacks) {
            if (pack.getId().equals(productId)) {
                return pack;
            }
        }
        for (OfferVO offer : offers.values()) {
            // An offer whose productId is null never matches.
            if (productId.equals(offer.productId)) {
                return offer;
            }
        }
        for (SpecialOfferPriceVO price : specialOfferPrices) {
            if (price.id.equals(productId)) {
                return price;
            }
        }
        return null;
    }

    /**
     * A random material tagged "rare".
     */
    public String getRandomRareItem() {
        return randomMaterial(true);
    }

    /**
     * A random material that is not tagged "rare".
     */
    public String getRandomMaterialName() {
        return randomMaterial(false);
    }

    private String randomMaterial(boolean rare) {
        Array<String> names = new Array<>();
        for (MaterialVO material : materials.values()) {
            // Calling contains with false compares by equals, so the tag must be exactly "rare".
            if (material.getTags().contains("rare", false) == rare) {
                names.add(material.getName());
            }
        }
        // MathUtils.random(n) includes n, so size - 1 is the last index: five matching names give
        // random(4), one of 0 to 4. With no matching material the call throws.
        return names.get(MathUtils.random(names.size - 1));
    }
}
