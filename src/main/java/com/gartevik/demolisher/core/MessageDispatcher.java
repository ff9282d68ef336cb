/*
 * Routes named messages from any caller to registered observers through one lazily created shared
 * instance, and also holds the current game so static helpers can reach its localization bundle.
 * Observers are registered under each message name they list. dispatch looks up that name and
 * calls each observer whose modes match the current screen type. The typed dispatch overloads fill
 * a pooled ParamMap, pass it as the payload, and return it to the pool once every observer has
 * been called, so observers must not keep the map. reset drops the observers, the game and the
 * instance, so the next call starts over.
 */
package com.gartevik.demolisher.core;

import com.badlogic.gdx.utils.Array;
import com.gartevik.demolisher.MainGame;
import com.gartevik.demolisher.screen.GameScreen;
import com.gartevik.demolisher.util.MapPool;
import com.gartevik.demolisher.util.ParamMap;

import java.util.HashMap;
import java.util.MissingResourceException;

public class MessageDispatcher {

    /**
     * Maps each message name to the observers that listed it. A list is created on first
     * registration and kept until reset; unregister only empties it.
     */
    private HashMap<String, Array<MessageObserver>> observers = new HashMap<String, Array<MessageObserver>>();
    private static MessageDispatcher instance = null;
	private MainGame game;
	
	protected MessageDispatcher() {}

	private static MessageDispatcher getInstance() 
	{
		if (instance == null) 
		{
            instance = new MessageDispatcher();
        }
		return instance;
	}

    /**
     * @return Localized string for keys starting with '$' (the key without '$' if missing), otherwise the given string.
     */
    public static String localize(String key) {
        if (key != null && key.startsWith("$")) {
            // Strips every '$' in the key, not only the first, so "$menu.play" is looked up as
            // "menu.play".
            key = key.replace("$", "");
            try {
                key = getGame().projectManager.getBundle().get(key);
            } catch (MissingResourceException e) {
                // keep the key without the '$' marker
            }
        }
        return key;
    }

    /**
     * @return Localized string with parameters for keys starting with '$' (the key without '$' if missing), otherwise the given string.
     */
    public static String localize(String key, Object ... args) {
        if (key != null && key.startsWith("$")) {
            key = key.replace("$", "");
            try {
                // Same lookup as above, but the bundle also formats the pattern it finds with
                // args.
                key = getGame().projectManager.getBundle().format(key, args);
            } catch (MissingResourceException e) {
                // keep the key without the '$' marker
            }
        }
        return key;
    }

    public static void dispatch(String message, String key1, Integer param1) {
        // Each typed overload takes a map from MapPool. The ParamMap overload below returns it to
        // the pool after delivery.
        dispatch(message, ((ParamMap) MapPool.getInstance().obtain()).fill(key1, param1));
    }

    public static void dispatch(String message, String key1, String param1) {
        dispatch(message, ((ParamMap) MapPool.getInstance().obtain()).fill(key1, param1));
    }

    public static void dispatch(String message, String key1, String param1, String key2, Integer param2) {
        dispatch(message, ((ParamMap) MapPool.getInstance().obtain()).fill(key1, param1, key2, param2));
    }

    public static void dispatch(String message, String key1, Integer param1, String key2, Integer param2) {
        dispatch(message, ((ParamMap) MapPool.getInstance().obtain()).fill(key1, param1, key2, param2));
    }

    public static void sendEmpty(String message) {
        // The cast picks the ParamMap overload, which skips freeing when the map is null.
        dispatch(message, (ParamMap)null);
    }

    public static void dispatch(String message, ParamMap paramMap) {
        // Casting to Object selects the delivering overload. Without the cast this call would
        // resolve to itself and recurse.
        dispatch(message, (Object)paramMap);
        if (paramMap != null) {
            MapPool.getInstance().free(paramMap);
        }
    }

	public static void dispatch(String message, Object payload) {
		Array<MessageObserver> list = getInstance().observers.get(message);
		if(list != null) {
			boolean trigger;
			for(int i = 0; i < list.size; i++) {
				MessageObserver observer = list.get(i);
				trigger = true;

				MessageMode[] modes = observer.getModes();
				// An observer with null or no modes hears the message on every screen type.
				// Otherwise it hears it only when GameScreen.screenType equals one of its modes.
				if (modes != null && modes.length != 0) {
					trigger = false;
					for (int j = 0; j < modes.length; ++j) {
						if (GameScreen.screenType.equals(modes[j]) ) {
							trigger = true;
							break;
						}
					}
				}
				if (trigger) {
					observer.onMessage(message, payload);
				}
			}
		}
	}

	public static void register(MessageObserver observer) {
		for(String message: observer.getMessages()) {
			if(getInstance().observers.get(message) == null) {
				getInstance().observers.put(message, new Array<MessageObserver>());
			}
			Array<MessageObserver> list = getInstance().observers.get(message);
			// Identity check, so registering the same observer twice still adds it once per
			// message.
			if(!list.contains(observer, true)) {
				list.add(observer);
			}
		}
	}
		
	public static void unregister(MessageObserver observer) {
		HashMap<String, Array<MessageObserver>> all = getInstance().observers;

		for(String message: all.keySet()) {
			Array<MessageObserver> list = all.get(message);
			// Walks backward so removing an entry does not shift the next entry to be checked.
			for(int i = list.size - 1; i >= 0; i--) {
				if(observer == list.get(i)) {
					list.removeValue(observer, true);
				}
			}
		}
	}
	
	public static void setGame(MainGame game) {
		getInstance().game = game;
	}
	
	public static MainGame getGame() {
		return getInstance().game;
	}

    public static void reset() {
        // Dereferences instance directly, so it must be called only after the instance exists. The
        // next static call then builds a fresh, empty dispatcher.
        instance.observers.clear();
        instance.game = null;
        instance = null;
    }

}
