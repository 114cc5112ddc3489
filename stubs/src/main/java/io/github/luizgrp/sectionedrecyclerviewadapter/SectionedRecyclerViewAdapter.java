package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter 2.x SectionedRecyclerViewAdapter:
 * a RecyclerView adapter made of tagged Sections shown one after another in the order added.
 * Each section gets its own block of six view types; getSectionItemViewType gives the kind of row.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_FOOTER = 1;
    public static final int VIEW_TYPE_ITEM_LOADED = 2;
    public static final int VIEW_TYPE_LOADING = 3;
    public static final int VIEW_TYPE_FAILED = 4;
    public static final int VIEW_TYPE_EMPTY = 5;
    private static final int VIEW_TYPE_QTY = 6;

    private final LinkedHashMap<String, Section> sections = new LinkedHashMap<>();
    private final Map<String, Integer> viewTypeBases = new HashMap<>();
    private final Map<Integer, Section> sectionsByBase = new HashMap<>();
    private int nextViewTypeBase = 0;

    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        addSection(tag, section);
        return tag;
    }

    /**
     * Re-adding an existing tag here removes the old entry first, so the section moves to the end
     * of the display order, whereas the library's plain LinkedHashMap put keeps it in its old
     * place; either way the tag gets a fresh block of view types.
     */
    public void addSection(String tag, Section section) {
        removeSection(tag);
        sections.put(tag, section);
        viewTypeBases.put(tag, nextViewTypeBase);
        sectionsByBase.put(nextViewTypeBase, section);
        nextViewTypeBase += VIEW_TYPE_QTY;
    }

    public Section getSection(String tag) {
        return sections.get(tag);
    }

    private void removeSection(String tag) {
        if (sections.remove(tag) != null) {
            sectionsByBase.remove(viewTypeBases.remove(tag));
        }
    }

    public void removeAllSections() {
        sections.clear();
        viewTypeBases.clear();
        sectionsByBase.clear();
    }

    public Map<String, Section> getCopyOfSectionsMap() {
        return new LinkedHashMap<>(sections);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            if (section.isVisible()) count += section.getSectionItemsTotal();
        }
        return count;
    }

    /** The tag of the visible section holding the adapter position. */
    private String tagForPosition(int position) {
        int start = 0;
        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            Section section = entry.getValue();
            if (!section.isVisible()) continue;
            int end = start + section.getSectionItemsTotal();
            if (position >= start && position < end) return entry.getKey();
            start = end;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    public Section getSectionForPosition(int position) {
        return sections.get(tagForPosition(position));
    }

    /** The first adapter position of the section (its header when it has one), or -1 if it is absent or hidden. */
    private int getSectionPosition(String tag) {
        int start = 0;
        for (Map.Entry<String, Section> entry : sections.entrySet()) {
            Section section = entry.getValue();
            if (!section.isVisible()) continue;
            if (entry.getKey().equals(tag)) return start;
            start += section.getSectionItemsTotal();
        }
        return -1;
    }

    private int getPositionInAdapter(String tag, int position) {
        return getSectionPosition(tag) + (sections.get(tag).hasHeader() ? 1 : 0) + position;
    }

    public void notifyItemChangedInSection(String tag, int position) {
        notifyItemChanged(getPositionInAdapter(tag, position));
    }

    @Override
    public int getItemViewType(int position) {
        String tag = tagForPosition(position);
        return viewTypeBases.get(tag) + rowKind(sections.get(tag), position - getSectionPosition(tag));
    }

    /** The kind of row (VIEW_TYPE_*) at an adapter position. */
    public int getSectionItemViewType(int position) {
        return getItemViewType(position) % VIEW_TYPE_QTY;
    }

    private static int rowKind(Section section, int offset) {
        if (section.hasHeader() && offset == 0) return VIEW_TYPE_HEADER;
        if (section.hasFooter() && offset == section.getSectionItemsTotal() - 1) return VIEW_TYPE_FOOTER;
        switch (section.getState()) {
            case LOADING:
                return VIEW_TYPE_LOADING;
            case FAILED:
                return VIEW_TYPE_FAILED;
            case EMPTY:
                return VIEW_TYPE_EMPTY;
            default:
                return VIEW_TYPE_ITEM_LOADED;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int kind = viewType % VIEW_TYPE_QTY;
        Section section = sectionsByBase.get(viewType - kind);
        switch (kind) {
            case VIEW_TYPE_HEADER:
                return section.getHeaderViewHolder(inflate(section.getHeaderResourceId(), parent, "header"));
            case VIEW_TYPE_FOOTER:
                return section.getFooterViewHolder(inflate(section.getFooterResourceId(), parent, "footer"));
            case VIEW_TYPE_LOADING:
                return section.getLoadingViewHolder(inflate(section.getLoadingResourceId(), parent, "loading"));
            case VIEW_TYPE_FAILED:
                return section.getFailedViewHolder(inflate(section.getFailedResourceId(), parent, "failed"));
            case VIEW_TYPE_EMPTY:
                return section.getEmptyViewHolder(inflate(section.getEmptyResourceId(), parent, "empty"));
            default:
                return section.getItemViewHolder(inflate(section.getItemResourceId(), parent, "item"));
        }
    }

    /**
     * With no layout id this stub always throws IllegalStateException, while the library first
     * asks the section for its own view when the section says it will provide one.
     */
    private static View inflate(Integer layout, ViewGroup parent, String kind) {
        if (layout == null) throw new IllegalStateException("Section has no " + kind + " layout");
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String tag = tagForPosition(position);
        Section section = sections.get(tag);
        int offset = position - getSectionPosition(tag);
        switch (rowKind(section, offset)) {
            case VIEW_TYPE_HEADER:
                section.onBindHeaderViewHolder(holder);
                break;
            case VIEW_TYPE_FOOTER:
                section.onBindFooterViewHolder(holder);
                break;
            case VIEW_TYPE_LOADING:
                section.onBindLoadingViewHolder(holder);
                break;
            case VIEW_TYPE_FAILED:
                section.onBindFailedViewHolder(holder);
                break;
            case VIEW_TYPE_EMPTY:
                section.onBindEmptyViewHolder(holder);
                break;
            default:
                section.onBindItemViewHolder(holder, offset - (section.hasHeader() ? 1 : 0));
        }
    }
}
