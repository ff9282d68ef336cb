package com.gartevik.demolisher.ui.tabs;

import com.badlogic.gdx.f.a.b_2;
import com.badlogic.gdx.f.a.e_2;
import com.badlogic.gdx.utils.a_2;
import com.badlogic.gdx.utils.b.f_2;
import com.uwsoft.editor.renderer.scene2d.CompositeActor;

import java.util.Comparator;

/**
 * Builds one Tab per actor tagged "tab" in the container and keeps at most one of them selected.
 * Tab indices follow the sorted order of those actors.
 */
public class TabGroup<T extends Tab> {
    private final CompositeActor container;
    private final Class<T> tabClass;

    private a_2<Tab> tabs;
    /**
     * Stays -1 until the first selectTab that goes through, so getSelectedIndex can report that
     * nothing is selected yet.
     */
    private int selectedIndex = -1;
    private TabListener listener;

    public TabGroup(CompositeActor container, Class<T> tabClass) {
        this.container = container;
        this.tabClass = tabClass;

        // Tabs exist as soon as construction returns, so selectTab and getTab can be called right
        // away.
        createTabs();
    }

    public Tab getTab(int index) {
        return tabs.a(index);
    }

    private void createTabs() {
        a_2 itemsByTag = container.getItemsByTag("tab");
        // order the tab actors from left to right
        itemsByTag.a(new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareByPosition((b_2)o, (b_2)o1);
            }
            public int compareByPosition(b_2 tab1, b_2 tab2){
                return tab1.getX() < tab2.getX() ?  -1 : 1;

            }

        });
        tabs = new a_2<Tab>();

        for (int i = 0; i < itemsByTag.b; i++) {
            try {
                Tab tab = com.badlogic.gdx.utils.b.b_2.d(tabClass);
                // The tab hands this index back through onTabSelected.
                tab.setIndex(i);
                tab.setListener(new TabListener() {
                    @Override
                    public void onTabSelected(int index) {
                        // A tab's own request goes through the group, so the other tabs get
                        // deselected and the outer listener is told.
                        selectTab(index);
                    }
                });
                tab.init((CompositeActor) itemsByTag.a(i));
                tabs.a(tab);
            } catch (f_2 e) {
                e.printStackTrace();
            }
        }
    }

    public void selectTab(int index) {
        // Selecting the current tab or a disabled tab does nothing, and the listener is not
        // called.
        if (selectedIndex != index && tabs.a(index).isEnabled()) {
            selectedIndex = index;
            for (int i = 0; i < tabs.b; i++) {
                if (index == i) {
                    tabs.a(i).select();
                } else {
                    tabs.a(i).deselect();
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

    public e_2 getContainer() {
        return container;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void showTab(int index) {
        tabs.a(index).setEnabled(true);
        tabs.a(index).getView().setVisible(true);
    }

    /**
     * A hidden tab is also disabled, so selectTab ignores it until showTab runs. selectedIndex is
     * left as it is.
     */
    public void hideTab(int index) {
        tabs.a(index).setEnabled(false);
        tabs.a(index).getView().setVisible(false);
    }

    /**
     * This cast is unchecked and holds only if the stored tab is a T.
     */
    public T getTypedTab(int index) {
        return (T) tabs.a(index);
    }
}
