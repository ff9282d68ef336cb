/*
 * Keeps every building script in play and drives them each frame as an Ashley EntitySystem.
 * Topground scripts sit in a list ordered by floor and stacked upward. Underground scripts are
 * keyed by segment index. setup rebuilds all scripts from the saved owned buildings through
 * reflection, and it calls getEngine(), so the system must already be added to an engine.
 * Dispatcher messages drive selection, repositioning and scheduler-timer hookup. Timer ends and
 * script callbacks go through onDone, which clears the shared Prefs variables and lets every
 * script add its values back.
 */
package com.gartevik.demolisher.logic.building;

import com.badlogic.ashley.core.EntitySystem;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.gartevik.demolisher.bot.BotManager;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;
import com.gartevik.demolisher.camera.CameraModeSystem;
import com.gartevik.demolisher.input.DebugInputHandler;
import com.gartevik.demolisher.data.vo.BuildingBluePrintVO;
import com.gartevik.demolisher.data.vo.BuildingVO;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.Prefs;
import com.gartevik.demolisher.logic.building.scripts.BuildingScript;
import com.gartevik.demolisher.logic.building.scripts.BuildingScriptHandler;
import com.gartevik.demolisher.logic.building.scripts.TopgroundBuildingScript;
import com.gartevik.demolisher.logic.building.scripts.UndergroundBuildingScript;
import com.gartevik.demolisher.logic.MineLogic;
import com.gartevik.demolisher.util.timer.TimerListener;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Registered with scripts as their Callback, so onDone is reached from them, and with the
 * scheduler as a TimerListener, so onTimerEnd is reached from it.
 */
public class BuildingManager extends EntitySystem implements MessageObserver, BuildingScript.Callback, TimerListener{

    private MainGame game;
    /**
     * Script being repositioned, or null when none is. update ticks it on its own when it is no
     * longer in buildings.
     */
    private BuildingScript movingScript;
    /**
     * Written by createBuilding and read by instantiateScript, so instantiateScript depends on
     * createBuilding having set it first.
     */
    private BuildingBluePrintVO currentBlueprint;
    private BuildingRenderer controller;
    /**
     * Receives forwarded taps and presses; null when nothing is selected.
     */
    private BuildingScript selectedScript;
    private boolean repositioning = false;
    /**
     * Y of the lowest topground building; arrangeTopground stacks every later building above it.
     */
    private float startOffset = 50;
    private boolean initialized = false;

    /**
     * Holds every registered script. The two lists below are typed views of the same objects.
     */
    private Array<BuildingScript> buildings = new Array();
    private Array<TopgroundBuildingScript> topgroundBuildings = new Array();
    private Array<UndergroundBuildingScript> undergroundBuildings = new Array();
    /**
     * One script per segment index; putting the same index again replaces the previous script.
     */
    private HashMap<Integer, UndergroundBuildingScript> undergroundByIndex = new HashMap();
    /**
     * Scheduler keys collected from the scripts; only these keys get this manager attached as
     * their timer listener.
     */
    private HashSet<String> reportRequests = new HashSet();

    /**
     * Shared variables handed to each script's initialize and attachComponents and changed by the
     * electricity methods at the bottom.
     */
    public Prefs variables = Prefs.getInstance();

    public BuildingManager(){
        MessageDispatcher.register(this);
    }

    /**
     * Tap and press coordinates are made local to the selected building by subtracting its base
     * value and its building Y.
     */
    private void registerPanListener(){
        MessageDispatcher.getGame().getGameScreen().resources.addListener(new DebugInputHandler.GestureAdapter(){

            // Time of the previous tap, per listener; it starts at 0, so the first tap never
            // counts as a quick repeat.
            long lastTime = 0;

            @Override
            public void onTap(float x, float y){
                long ct = TimeUtils.millis();
                long diffMS = ct - lastTime;
                lastTime = ct;

                if (selectedScript!=null) {
                    selectedScript.handleTouch(x-selectedScript.getBaseValue(),y-selectedScript.getBuildingY());

                    // A tap within 300 ms of the previous one also fires onTouch. Example: taps at
                    // 1000 and 1250 ms give 250 ms, and 0.25 < 0.3, so onTouch runs; handleTouch
                    // runs on every tap.
                    if (diffMS/1000f<0.3f) selectedScript.onTouch(x-selectedScript.getBaseValue(),y-selectedScript.getBuildingY());
                }
            }

            @Override
            public void onPress(float x, float y){
                // A long press asks the selected script which named element lies under the point.
                if (selectedScript!=null)
                    selectedScript.findTouchedName(x-selectedScript.getBaseValue(),y-selectedScript.getBuildingY());
            }
        });
    }

    @Override
    public void update(float dt){

        // The gesture listener is registered on the first frame instead of in the constructor, and
        // the flag keeps it to a single registration.
        if (!initialized){
            initialized = true;
            registerPanListener();
        }

        for (BuildingScript bs: buildings){
            bs.update(dt);
        }

        // The identity check in contains stops a moving script that is still in buildings from
        // being updated twice in one frame.
        if (movingScript!=null&&!buildings.contains(movingScript, true)){
            movingScript.update(dt);
        }

        if (controller!=null&&controller.getBeamEffect()!=null){
            controller.getBeamEffect().update();
        }
    }

    /**
     * Rebuilds everything from saved data. Each owned building is created, deployed by worker and
     * has its upgrade resumed. Electricity, topground layout and report keys are computed only
     * after all scripts exist, then bots are refreshed.
     */
    public void setup(MainGame game, BuildingRenderer controller){
        this.game = game;
        this.controller = controller;

        clearBuildings();

        for (int i = 0; i < game.gameData.getOwnedBuildings().size; i++) {
            // The owned buildings come out untyped, so each entry is cast to BuildingVO.
            BuildingVO vo = (BuildingVO) game.gameData.getOwnedBuildings().get(i);
            BuildingScript bs = createBuilding(vo);
            bs.deployByWorker();
            bs.resumeUpgrade();
        }

        updateElectricityConsumers();
        arrangeTopground();
        refreshReportFilters();

        getEngine().getSystem(BotManager.class).refreshBots();
    }

    /**
     * Each script adds its keys into reportRequests.
     */
    private void refreshReportFilters(){
        for (BuildingScript bs: buildings){
            bs.collectKeys(reportRequests);
        }
    }

    /**
     * Sorts by floor, then renumbers floors 0..n-1 and stacks Y. Example: floors 3,0,5 with
     * heights 100,80,120 sort to 0,3,5 and become floors 0,1,2 at Y 50, 130 and 230.
     */
    public void arrangeTopground(){
        topgroundBuildings.sort(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareScripts((TopgroundBuildingScript) o1, (TopgroundBuildingScript) o2);
            }

            public int compareScripts (TopgroundBuildingScript script, TopgroundBuildingScript script2) {
                // Never returns 0, so scripts on equal floors are treated as ordered with the
                // first one below.
                return script.getFloor() - script2.getFloor() > 0 ? 1 : -1;
            }
        });

        float y = startOffset;

        for (int i = 0; i < topgroundBuildings.size; i++) {
            TopgroundBuildingScript bs = topgroundBuildings.get(i);
            bs.setFloor(i);
            bs.setBuildingY(y);
            y += bs.getBuildHeight();
        }
    }

    /**
     * Looks up the blueprint named in the VO and stores it in currentBlueprint before
     * instantiating.
     */
    public BuildingScript createBuilding(BuildingVO vo){
        currentBlueprint = game.saveData.buildingData.blueprints.get(vo.blueprint);
        return instantiateScript(currentBlueprint.type, vo);
    }

    private BuildingScript instantiateScript (int type, BuildingVO vo) {

        BuildingScript script = null;
        try {
            // The class is loaded by name from the scripts package plus the blueprint's classType.
            // If loading or creating it throws ReflectionException, the trace is printed and null
            // is returned.
            script = (BuildingScript) ClassReflection.newInstance(ClassReflection.forName("com.gartevik.demolisher.logic.building.scripts."+currentBlueprint.classType));
            script.setBuildingLogic(this);

            // Type 0 is topground and type 1 is underground. Any other type is initialized but
            // joins no list, so update never ticks it.
            switch (type){
                case 0: // topground
                    // Floor -1 means append on top. Example: with 4 topground scripts it gets
                    // floor 4, and that floor is written back into the VO.
                    if (vo.floor==-1)
                        vo.floor = topgroundBuildings.size;
                    ((TopgroundBuildingScript)script).setFloor(vo.floor);
                    registerTopground((TopgroundBuildingScript)script);
                    break;
                case 1: // underground
                    ((UndergroundBuildingScript)script).setLevel2(vo.segmentIndex);
                    registerUnderground((UndergroundBuildingScript)script);
                    break;
            }

            // Initialization happens after registration, so the script is already in the lists
            // when initialize runs.
            script.initialize(currentBlueprint, vo, variables);
            script.setCallback(this);


        } catch (ReflectionException e) {
            e.printStackTrace();
        }
        return script;
    }

    private void clearBuildings(){

        buildings.clear();

        undergroundBuildings.clear();

        topgroundBuildings.clear();

        undergroundByIndex.clear();
    }

    /**
     * Registers the script under its current level2 value. Changing level2 later needs the map
     * updated by hand, as finishRepositioning does.
     */
    private void registerUnderground(UndergroundBuildingScript script){
        buildings.add(script);
        undergroundBuildings.add(script);
        undergroundByIndex.put(script.getLevel2(), script);
    }

    /**
     * removeValue with false compares by equals, not identity.
     */
    public void unregisterUnderground(UndergroundBuildingScript script){
        buildings.removeValue(script, false);
        undergroundBuildings.removeValue(script, false);
        undergroundByIndex.remove(script.getLevel2());
    }

    private void registerTopground(TopgroundBuildingScript script){
        buildings.add(script);
        topgroundBuildings.add(script);
    }

    public UndergroundBuildingScript getUndergroundScript(int index) {
        return undergroundByIndex.get(index);
    }

    /**
     * Linear scan that returns a new Array on each call; an empty Array is returned when nothing
     * matches.
     */
    public Array<BuildingScript> getBuildingsById(String id){
        Array<BuildingScript> result = new Array ();

        for (BuildingScript bs: buildings){
            if (bs.getBlueprint().id.equals(id)) {
                result.add(bs);
            }
        }

        return result;
    }

    /**
     * Scans only underground scripts that are present in the index map.
     */
    public Array<BuildingScript> getUndergroundBuildingsById(String id){
        Array<BuildingScript> result = new Array ();

        for (UndergroundBuildingScript bs: undergroundByIndex.values()){
            if (bs.getBlueprint().id.equals(id)) {
                result.add(bs);
            }
        }

        return result;
    }

    /**
     * Refills the caller's array with topground buildings whose span [y, y+height] overlaps
     * [layer, range]. Example: y 130 with height 100 spans 130..230, so with layer 200 and range
     * 300 it is added.
     */
    public void collectBuildingsInRange(Array<BuildingScript> result, float layer, float range){
        result.clear();

        for (BuildingScript bs: topgroundBuildings){
            float top = bs.getBuildingY();
            float bot = bs.getBuildingY()+bs.getBuildHeight();

            if (top<=range&&bot>=layer){
                result.add(bs);
            }
        }
    }

    public TopgroundBuildingScript getTopgroundScript(int index) {
        // Any index outside 0..size-1 gives null.
        return index<topgroundBuildings.size&&index>=0?topgroundBuildings.get(index):null;
    }

    /**
     * Returns the centre Y of a slot. With no moving script, index must be valid because the slot
     * script is dereferenced. While a script is visibly being moved, the result is 0. Otherwise
     * the centre shifts by half the height difference: slot y 130 with height 100 and a moving
     * height of 80 gives 190 below index, or 170 otherwise.
     */
    public float getSlotPosition (int index) {

        float result = 0;
        TopgroundBuildingScript selected = getTopgroundScript(index);

        if (movingScript == null) {
            result = selected.getBuildingY() + selected.getBuildHeight() / 2;
        } else {
            if (movingScript.isDrawEnabled()) return result;
            TopgroundBuildingScript moving = (TopgroundBuildingScript) movingScript;
            float ediff = 0;
            if (moving.getFloor() < index) {
                ediff = selected.getBuildHeight() / 2 - moving.getBuildHeight() / 2;
            } else {
                ediff = -(selected.getBuildHeight() / 2 - moving.getBuildHeight() / 2);
            }
            result = ediff+(selected.getBuildingY() + (selected.getBuildHeight() / 2));
        }
        return result;
    }

    public int getTopgroundCount(){
        return topgroundBuildings.size;
    }

    public BuildingScript getMovingScript(){
        return movingScript;
    }

    /**
     * Rebuilds the shared variables from scratch: clear, let every script attach its values, then
     * reapply the electricity consumers.
     */
    @Override
    public void onDone () {

        variables.clearValues();
        for (int i = 0; i < buildings.size; i++) {
            buildings.get(i).attachComponents(variables);
        }
        updateElectricityConsumers();
    }

    // buildings listed as priority get their variables first, the rest afterwards
    private void updateElectricityConsumers(){
        // Priority comes from the uIDs listed in the game data's electricity buildings. Each
        // tagged script is cast to BuildingScriptHandler.
        Array consumers = getElectricityBuildings();
        Array deferred = new Array();
        for (int i = 0; i < consumers.size; i++) {
            if (MessageDispatcher.getGame().gameData.getElectricityBuildings().contains(((BuildingScript)consumers.get(i)).getBuilding().uID, false)) {
                ((BuildingScriptHandler)consumers.get(i)).setEntity(variables);
            } else {
                deferred.add(consumers.get(i));
            }
        }
        for (int i = 0; i < deferred.size; i++) {
            ((BuildingScriptHandler)deferred.get(i)).setEntity(variables);
        }
    }

    public Array<BuildingScript> getElectricityBuildings(){

        Array<BuildingScript> result = new Array();
        for (int i = 0; i < buildings.size; i++) {
            // Selected by the ELECTRICITYDEPENDING tag on the blueprint.
            if (buildings.get(i).getBlueprint().tags.contains("ELECTRICITYDEPENDING", false)) {
                result.add(buildings.get(i));
            }
        }
        return result;
    }

    public MainGame getGame() {
        return game;
    }

    public float getFloorY(int index){
        // Floors go downward from zero. Example: index 0 gives -h and index 2 gives -3h, where h
        // is the segment height.
        return -(index+1)* MineLogic.getSegmentHeight();
    }

    public int getLowestFloor(){
        // Example: camera Y -250 with segment height 100 gives floor(-2.5) = -3, then 3, minus 1
        // is 2.
        return (int)Math.floor(game.getGameScreen().mapController.getCamera().position.y/MineLogic.getSegmentHeight()) *-1 - 1;
    }

    /**
     * Only a drawn script can start moving. Hiding it is what later lets finishRepositioning and
     * the reposition button tell that a move is in progress.
     */
    public void beginRepositioning(BuildingScript script){
        if (!script.isDrawEnabled()) return;
        script.setAnimationHidden();
        movingScript = script;
        repositioning = true;
    }

    public void finishRepositioning(BuildingScript script){

        // A script that is still drawn was never started, so nothing happens.
        if (script.isDrawEnabled()) return;

        script.setAnimationNormal();

        boolean positionChanged = false;

        if (script instanceof UndergroundBuildingScript){
            int index = ((UndergroundBuildingScript)script).getLevel2();
            // The target segment is the one the camera is currently on.
            int floorIndex = getEngine().getSystem(CameraModeSystem.class).getSegment();


            // Dropping onto any of the three expedition row types cancels the move instead.
            if (game.getGameLogic().getRowType(floorIndex) == MineLogic.ExpeditionType.EXPEDITION
                    || game.getGameLogic().getRowType(floorIndex) == MineLogic.ExpeditionType.PORTAL_EXPEDITION
                    || game.getGameLogic().getRowType(floorIndex) == MineLogic.ExpeditionType.URAN_EXPEDITION) {
                cancelRepositioning();
                return;
            }

            // The script's own segment counts as free, so dropping it back in place takes this
            // branch with equal indices.
            if (isFloorFree(floorIndex)){
                undergroundByIndex.remove(index);
                ((UndergroundBuildingScript)script).setLevel2(floorIndex);
                undergroundByIndex.put(floorIndex, (UndergroundBuildingScript)script);
                game.gameData.moveBuildingsToSegment(index, floorIndex);
            } else {
                // The occupied target is swapped: both map entries, both level2 values and the
                // saved segment data exchange places.
                UndergroundBuildingScript secondScript = undergroundByIndex.get(floorIndex);
                UndergroundBuildingScript firstScript = (UndergroundBuildingScript)script;

                undergroundByIndex.put(index, secondScript);
                undergroundByIndex.put(floorIndex, firstScript);

                firstScript.setLevel2(floorIndex);
                secondScript.setLevel2(index);


                game.gameData.swapBuildingSegments(index, floorIndex);
            }

            if (index!=floorIndex) {
                positionChanged = true;
            }
        } else if (script instanceof TopgroundBuildingScript){

        }

        // Saved for both branches; a topground script has no work in this method.
        game.dataSource.save();
        game.dataSource.markDirty();

        movingScript = null;

        repositioning = false;

        // The event goes out only when the underground segment actually changed.
        if (positionChanged) {
            MessageDispatcher.dispatch("BUILDING_REPOSITIONED", script);
        }
    }

    /**
     * Tells the script it was repositioned and clears the move state; it does not call
     * setAnimationNormal here.
     */
    public void cancelRepositioning(){
        if (movingScript==null) return;
        movingScript.onRepositioned();
        movingScript = null;
        repositioning = false;
    }

    @Override
    public String[] getMessages() {
        // Only these names are delivered to onMessage.
        return new String[]{"BUILDING_SELECTED",
                "MODE_TARGETED",
                "RESOURCE_AMOUNT_CHANGED",
                "REPOSITION_BUTTON_PRESSED",
                "GAME_RESUMED",
                "FLOOR_SELECTED",
                "SCHEDULER_REPORT_REQUEST"};
    }

    /**
     * The previous selection is cleared only when it differs, but reselectSlot runs even when the
     * same script is chosen again.
     */
    private void selectScript(BuildingScript bs){
        if (selectedScript!=null&&selectedScript!=bs){
            selectedScript.clearSelection();
        }
        selectedScript = bs;
        selectedScript.reselectSlot();

    }

    @Override
    public void onMessage(String message, Object payload) {
        if (message.equals("BUILDING_SELECTED")){
            BuildingScript bs = (BuildingScript)payload;
            selectScript(bs);
        } else if (message.equals("REPOSITION_BUTTON_PRESSED")){
            BuildingScript bs = (BuildingScript)payload;
            // The same button toggles: a drawn script starts moving and a hidden one finishes.
            if (bs.isDrawEnabled()){
                beginRepositioning(bs);
            } else {
                finishRepositioning(bs);
            }
        } else if (message.equals("MODE_TARGETED")){
            CameraModeSystem.ViewMode mode = (CameraModeSystem.ViewMode)payload;

            // Leaving for crossroad, mine or rooftop view abandons a move in progress; crossroad
            // also drops the selection.
            if(isRepositioning()&&(mode == CameraModeSystem.ViewMode.CROSSROAD||
                    mode == CameraModeSystem.ViewMode.MINE||
                    mode == CameraModeSystem.ViewMode.ROOFTOP)){
                cancelRepositioning();
            }

            if (mode == CameraModeSystem.ViewMode.CROSSROAD){
                if (selectedScript!=null){
                    selectedScript.clearSelection();
                }

                selectedScript = null;
            }
        } else if (message.equals("RESOURCE_AMOUNT_CHANGED")){
            if (selectedScript!=null&&selectedScript.getBuildingDialog()!=null){
            }
        } else if (message.equals("GAME_RESUMED")){
            // Only deployed buildings are reset when the game resumes.
            for (BuildingScript bs: buildings){
                if (bs.getBuilding().isDeployed)
                    bs.onReset();
            }
        } else if (message.equals("FLOOR_SELECTED")){
            // While a script is moving, a floor pick swaps it with its neighbor, which assumes the
            // moving script is topground. With no move in progress, the payload becomes the
            // selection.
            if (movingScript!=null){
                TopgroundBuildingScript bs = (TopgroundBuildingScript)movingScript;
                swapBuildings(bs, bs.getNeighbor());
            } else {

                selectScript((BuildingScript)payload);
            }
        } else if (message.equals("SCHEDULER_REPORT_REQUEST")){
            String key = (String)payload;
            // Keys no script reported are ignored.
            if (reportRequests.contains(key)){
                game.gameData.getScheduler().setTimerListener(key, this);
            }
        }
    }

    /**
     * Each script's Y is taken from its current speed and its offset is zeroed. Floors are
     * exchanged and the list entries at those floor indices are swapped, which relies on floor
     * matching list position as arrangeTopground sets it.
     */
    public void swapBuildings(TopgroundBuildingScript first, TopgroundBuildingScript second){
        float s1 = first.getCurrentSpeed();
        float s2 = second.getCurrentSpeed();

        first.setBuildingY(s1);
        second.setBuildingY(s2);

        first.setOffset(0);
        second.setOffset(0);

        int ai1 = first.getFloor();
        int ai2 = second.getFloor();

        first.setFloor(ai2);
        second.setFloor(ai1);

        topgroundBuildings.swap(ai1, ai2);
        onDone();

        game.dataSource.save();

        MessageDispatcher.dispatch("BUILDING_REPOSITIONED", first);
        MessageDispatcher.dispatch("BUILDING_REPOSITIONED", second);
    }

    @Override
    public MessageMode[] getModes() {
        // Messages are received only in GAME mode.
        return new MessageMode[]{
                MessageMode.GAME
        };
    }

    /**
     * Free means no underground script holds the index, except that the moving underground
     * script's own index is always free.
     */
    public boolean isFloorFree(int index){

        if (movingScript==null) {
            return getUndergroundScript(index) == null;
        } else if (!(movingScript instanceof UndergroundBuildingScript)){
            return getUndergroundScript(index) == null;
        } // we are affecting on underground script

        int id = ((UndergroundBuildingScript)movingScript).getLevel2();
        if (id == index) return true;

        return getUndergroundScript(index) == null;
    }

    // Lowest underground floor no script holds.
    public int getFreeSlot(){
        // Example: with segments 0, 1 and 3 taken, this returns 2.
        int index = 0;
        while (!isFloorFree(index)) index++;
        return index;
    }

    public boolean isRepositioning(){
        return repositioning;
    }

    /**
     * Finds the first building with y inside its (bottom, top] span. Example: spans 50..130 and
     * 130..230 give 0 for y 130. No match returns the building count.
     */
    public int getFloorAt(float y){
        int index = 0;
        for (BuildingScript bs: topgroundBuildings) {
            if (y>bs.getBuildingY()&&y<=bs.getBuildingY()+bs.getBuildHeight()) {
                return index;
            }
            index++;
        }
        return index;
    }

    public int indexOf(TopgroundBuildingScript bs){
        // Identity search; -1 when the script is absent.
        return topgroundBuildings.indexOf(bs, true);
    }

    public Float getVariable(String key){
        return Prefs.getValue(key);
    }

    public Float getElectricity(String key, float value){
        return Prefs.getValueOrDefault(key, value);
    }

    /**
     * Every building is checked against the key. Deploy and upgrade matches complete the step and
     * rebuild the variables through onDone; a boost key match cancels the boost.
     */
    @Override
    public void onTimerEnd(String key) {
        for (BuildingScript bs: buildings){
            if ((bs.getBuilding().uID+bs.getDeploySuffix()).equals(key)) {
                bs.completeDeploy();
                onDone();
            } else if ((bs.getBuilding().uID+bs.getUpgradeSuffix()).equals(key)) {
                bs.completeUpgrade();
                onDone();
            } else if (bs.getBoostKey().equals(key)){
                bs.cancelBoost();
            }
        }
    }

    public void changeUsage (int value) {
        // Each of these adds to one shared variable and broadcasts the whole variables object with
        // its own message.
        variables.addValue("usingElectricity", value);
        MessageDispatcher.dispatch("USING_ELECTRICITY_AMOUNT_CHANGED", variables);
    }

    public void addProduction (float value) {
        variables.addValue("producedElectricity", value);
        MessageDispatcher.dispatch("PRODUCED_ELECTRICITY_AMOUNT_CHANGED", variables);
    }

    public void addUsage (float value) {
        variables.addValue("electricityProbUsage", value);
        MessageDispatcher.dispatch("PROB_USING_ELECTRICITY_AMOUNT_CHANGED", variables);
    }
}
