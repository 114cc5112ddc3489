/*
 * Holds the layout ids of one section, filled through the builder; unlike the library's 2.x class,
 * this builder has no options for a section to supply its own views.
 */
package io.github.luizgrp.sectionedrecyclerviewadapter;

/** Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter 2.x SectionParameters: the layouts of one Section. */
public final class SectionParameters {
    public final Integer itemResourceId;
    public final Integer headerResourceId;
    public final Integer footerResourceId;
    public final Integer loadingResourceId;
    public final Integer failedResourceId;
    public final Integer emptyResourceId;

    private SectionParameters(Builder b) {
        itemResourceId = b.itemResourceId;
        headerResourceId = b.headerResourceId;
        footerResourceId = b.footerResourceId;
        loadingResourceId = b.loadingResourceId;
        failedResourceId = b.failedResourceId;
        emptyResourceId = b.emptyResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Integer itemResourceId, headerResourceId, footerResourceId, loadingResourceId, failedResourceId, emptyResourceId;

        private Builder() {
        }

        public Builder itemResourceId(int id) {
            itemResourceId = id;
            return this;
        }

        public Builder headerResourceId(int id) {
            headerResourceId = id;
            return this;
        }

        public Builder footerResourceId(int id) {
            footerResourceId = id;
            return this;
        }

        public Builder loadingResourceId(int id) {
            loadingResourceId = id;
            return this;
        }

        public Builder failedResourceId(int id) {
            failedResourceId = id;
            return this;
        }

        public Builder emptyResourceId(int id) {
            emptyResourceId = id;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
