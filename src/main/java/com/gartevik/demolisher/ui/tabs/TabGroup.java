/*
 * Builds a tab script of the given class for the actors tagged "tab" in a container, ordered left
 * to right, and keeps one of them selected. A tab reports a selection through the listener set at
 * creation, which calls selectTab. selectTab selects that tab, deselects the rest and passes the
 * index on to the group's own listener. hideTab and showTab toggle a tab's enabled flag together
 * with its visibility, and a disabled tab cannot be selected.
 */
package com.gartevik.demolisher.ui.tabs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.Comparator;

public class TabGroup<T extends Tab> {
    private final CompositeActor container;
    private final Class<T> tabClass;

    private Array<Tab> tabs;
    /**
     * -1 until the first successful selectTab, so at first no tab counts as selected.
     */
    private int selectedIndex = -1;
    private TabListener listener;

    public TabGroup(CompositeActor container, Class<T> tabClass) {
        this.container = container;
        this.tabClass = tabClass;

        createTabs();
    }

    public Tab getTab(int index) {
        return tabs.get(index);
    }

    private void createTabs() {
        Array itemsByTag = container.getItemsByTag("tab");
        // order the tab actors from left to right
        itemsByTag.sort(new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareByPosition((Actor)o, (Actor)o1);
            }
            public int compareByPosition(Actor tab1, Actor tab2){
                // Orders by x alone and never returns 0, so tabs need distinct x positions for a
                // defined order.
                return tab1.getX() < tab2.getX() ?  -1 : 1;

            }

        });
        tabs = new Array<Tab>();

        for (int i = 0; i < itemsByTag.size; i++) {
            try {
                // tabClass needs a public no-argument constructor; if creation fails, the trace is
                // printed and that actor gets no tab.
                Tab tab = com.badlogic.gdx.utils.reflect.ClassReflection.newInstance(tabClass);
                tab.setIndex(i);
                tab.setListener(new TabListener() {
                    @Override
                    public void onTabSelected(int index) {
                        selectTab(index);
                    }
                });
                // init comes after the index and listener are set, so both are in place when it
                // runs.
                tab.init((CompositeActor) itemsByTag.get(i));
                tabs.add(tab);
            } catch (ReflectionException e) {
                e.printStackTrace();
            }
        }
    }

    public void selectTab(int index) {
        // Selecting the current tab, or a disabled one, changes nothing and calls no listener.
        if (selectedIndex != index && tabs.get(index).isEnabled()) {
            selectedIndex = index;
            for (int i = 0; i < tabs.size; i++) {
                if (index == i) {
                    tabs.get(i).select();
                } else {
                    tabs.get(i).deselect();
                }
            }
            if (listener != null) {
                listener.onTabSelected(index);
            }
        }
    }

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    public Group getContainer() {
        return container;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void showTab(int index) {
        tabs.get(index).setEnabled(true);
        tabs.get(index).getView().setVisible(true);
    }

    public void hideTab(int index) {
        tabs.get(index).setEnabled(false);
        // Hiding does not clear selectedIndex.
        tabs.get(index).getView().setVisible(false);
    }

    public T getTypedTab(int index) {
        return (T) tabs.get(index);
    }
}
