/*
 * Describes one entry of the constellation picker and builds the fixed list of twelve entries.
 * buildList creates the items in a set order. Each item gets a pair of icon resource ids chosen by
 * the type argument, a date string and a name string read through ResourceUtils, and an id equal
 * to its position in the list. Callers use the id to match stored choices, and the two icons to
 * draw the normal and highlighted states.
 */
package com.cloud.constellation.model;

import com.cloud.constellation.R;
import com.welnozo.openim.android.foundation.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能: 星座项目
 */
public class ConstellationItem {

    /**
     * Equals the item's index in the list from buildList, from 0 to 11, and is the value
     * ChangeConstellationLayout stores as the user's choice.
     */
    private int id;
    /**
     * Drawable resource ids for the normal and highlighted states; for types 0 and 2 both hold the
     * same image.
     */
    private int defaultIcon;
    private int selectedIcon;
    private String date; // 日期
    private String name; // 星座名称

    /**
     * Type 0 selects the big icons, type 1 the guide icons with separate default and selected
     * images, and type 2 the small icons. Any other value leaves both icon ids at 0, while dates,
     * names and ids are still set. A new list and new items are built on each call, so callers may
     * change them freely.
     */
    public static List<ConstellationItem> buildList(int type) {
        List<ConstellationItem> items = new ArrayList<>();
        ConstellationItem ca = new ConstellationItem();
        // Every item repeats this three-way branch; the cases exclude each other and nothing else
        // sets the icons.
        if(type == 0) {
            ca.setSelectedIcon(R.mipmap.icon_big_baiyang);
            ca.setDefaultIcon(R.mipmap.icon_big_baiyang);
        } else if(type == 1) {
            // Only this type gives different default and selected images, so only it shows a
            // visible icon change on highlight.
            ca.setSelectedIcon(R.mipmap.icon_guide_baiyang_selected);
            ca.setDefaultIcon(R.mipmap.icon_guide_baiyang_default);
        } else if(type == 2) {
            ca.setSelectedIcon(R.mipmap.icon_small_baiyang);
            ca.setDefaultIcon(R.mipmap.icon_small_baiyang);
        }
        // Names start at constellation_001 and dates at constellation_013, so the item with
        // 0-based index n uses name resource n+1 and date resource n+13; this first item uses 001
        // and 013.
        ca.setDate(ResourceUtils.getString(R.string.constellation_013));
        ca.setName(ResourceUtils.getString(R.string.constellation_001));
        // Ids must stay in list order, because the picker matches stored ids against them and
        // falls back to 0 when nothing is stored.
        ca.setId(0);
        items.add(ca);

        ConstellationItem cb = new ConstellationItem();
        if(type == 0) {
            cb.setSelectedIcon(R.mipmap.icon_big_jinniu);
            cb.setDefaultIcon(R.mipmap.icon_big_jinniu);
        } else if(type == 1) {
            cb.setSelectedIcon(R.mipmap.icon_guide_jinniu_selected);
            cb.setDefaultIcon(R.mipmap.icon_guide_jinniu_default);
        } else if(type == 2) {
            cb.setSelectedIcon(R.mipmap.icon_small_jinniu);
            cb.setDefaultIcon(R.mipmap.icon_small_jinniu);
        }
        cb.setDate(ResourceUtils.getString(R.string.constellation_014));
        cb.setName(ResourceUtils.getString(R.string.constellation_002));
        // Second item: id 1, name 002, date 014, following the same pattern.
        cb.setId(1);
        items.add(cb);

        ConstellationItem cc = new ConstellationItem();
        if(type == 0) {
            cc.setSelectedIcon(R.mipmap.icon_big_shuangzi);
            cc.setDefaultIcon(R.mipmap.icon_big_shuangzi);
        } else if(type == 1) {
            cc.setSelectedIcon(R.mipmap.icon_guide_shuangzi_selected);
            cc.setDefaultIcon(R.mipmap.icon_guide_shuangzi_default);
        } else if(type == 2) {
            cc.setSelectedIcon(R.mipmap.icon_small_shuangzi);
            cc.setDefaultIcon(R.mipmap.icon_small_shuangzi);
        }
        cc.setDate(ResourceUtils.getString(R.string.constellation_015));
        cc.setName(ResourceUtils.getString(R.string.constellation_003));
        cc.setId(2);
        items.add(cc);

        ConstellationItem cd = new ConstellationItem();
        if(type == 0) {
            cd.setSelectedIcon(R.mipmap.icon_big_juxie);
            cd.setDefaultIcon(R.mipmap.icon_big_juxie);
        } else if(type == 1) {
            cd.setSelectedIcon(R.mipmap.icon_guide_juxie_selected);
            cd.setDefaultIcon(R.mipmap.icon_guide_juxie_default);
        } else if(type == 2) {
            cd.setSelectedIcon(R.mipmap.icon_small_juxie);
            cd.setDefaultIcon(R.mipmap.icon_small_juxie);
        }
        cd.setDate(ResourceUtils.getString(R.string.constellation_016));
        cd.setName(ResourceUtils.getString(R.string.constellation_004));
        cd.setId(3);
        items.add(cd);

        ConstellationItem ce = new ConstellationItem();
        if(type == 0) {
            ce.setSelectedIcon(R.mipmap.icon_big_shizi);
            ce.setDefaultIcon(R.mipmap.icon_big_shizi);
        } else if(type == 1) {
            ce.setSelectedIcon(R.mipmap.icon_guide_shizi_selected);
            ce.setDefaultIcon(R.mipmap.icon_guide_shizi_default);
        } else if(type == 2) {
            ce.setSelectedIcon(R.mipmap.icon_small_shizi);
            ce.setDefaultIcon(R.mipmap.icon_small_shizi);
        }
        ce.setDate(ResourceUtils.getString(R.string.constellation_017));
        ce.setName(ResourceUtils.getString(R.string.constellation_005));
        // For example, the fifth item has id 4, name constellation_005 and date constellation_017,
        // which are 4+1 and 4+13.
        ce.setId(4);
        items.add(ce);

        ConstellationItem cf = new ConstellationItem();
        if(type == 0) {
            cf.setSelectedIcon(R.mipmap.icon_big_chunv);
            cf.setDefaultIcon(R.mipmap.icon_big_chunv);
        } else if(type == 1) {
            cf.setSelectedIcon(R.mipmap.icon_guide_chunv_selected);
            cf.setDefaultIcon(R.mipmap.icon_guide_chunv_default);
        } else if(type == 2) {
            cf.setSelectedIcon(R.mipmap.icon_small_chunv);
            cf.setDefaultIcon(R.mipmap.icon_small_chunv);
        }
        cf.setDate(ResourceUtils.getString(R.string.constellation_018));
        cf.setName(ResourceUtils.getString(R.string.constellation_006));
        cf.setId(5);
        items.add(cf);

        ConstellationItem cg = new ConstellationItem();
        if(type == 0) {
            cg.setSelectedIcon(R.mipmap.icon_big_tianping);
            cg.setDefaultIcon(R.mipmap.icon_big_tianping);
        } else if(type == 1) {
            cg.setSelectedIcon(R.mipmap.icon_guide_tianping_selected);
            cg.setDefaultIcon(R.mipmap.icon_guide_tianping_default);
        } else if(type == 2) {
            cg.setSelectedIcon(R.mipmap.icon_small_tianping);
            cg.setDefaultIcon(R.mipmap.icon_small_tianping);
        }
        cg.setDate(ResourceUtils.getString(R.string.constellation_019));
        cg.setName(ResourceUtils.getString(R.string.constellation_007));
        cg.setId(6);
        items.add(cg);

        ConstellationItem ch = new ConstellationItem();
        if(type == 0) {
            ch.setSelectedIcon(R.mipmap.icon_big_tianxie);
            ch.setDefaultIcon(R.mipmap.icon_big_tianxie);
        } else if(type == 1) {
            ch.setSelectedIcon(R.mipmap.icon_guide_tianxie_selected);
            ch.setDefaultIcon(R.mipmap.icon_guide_tianxie_default);
        } else if(type == 2) {
            ch.setSelectedIcon(R.mipmap.icon_small_tianxie);
            ch.setDefaultIcon(R.mipmap.icon_small_tianxie);
        }
        ch.setDate(ResourceUtils.getString(R.string.constellation_020));
        ch.setName(ResourceUtils.getString(R.string.constellation_008));
        ch.setId(7);
        items.add(ch);

        ConstellationItem ci = new ConstellationItem();
        if(type == 0) {
            ci.setSelectedIcon(R.mipmap.icon_big_sheshou);
            ci.setDefaultIcon(R.mipmap.icon_big_sheshou);
        } else if(type == 1) {
            ci.setSelectedIcon(R.mipmap.icon_guide_sheshou_selected);
            ci.setDefaultIcon(R.mipmap.icon_guide_sheshou_default);
        } else if(type == 2) {
            ci.setSelectedIcon(R.mipmap.icon_small_sheshou);
            ci.setDefaultIcon(R.mipmap.icon_small_sheshou);
        }
        ci.setDate(ResourceUtils.getString(R.string.constellation_021));
        ci.setName(ResourceUtils.getString(R.string.constellation_009));
        ci.setId(8);
        items.add(ci);

        ConstellationItem cj = new ConstellationItem();
        if(type == 0) {
            cj.setSelectedIcon(R.mipmap.icon_big_moxie);
            cj.setDefaultIcon(R.mipmap.icon_big_moxie);
        } else if(type == 1) {
            cj.setSelectedIcon(R.mipmap.icon_guide_moxie_selected);
            cj.setDefaultIcon(R.mipmap.icon_guide_moxie_default);
        } else if(type == 2) {
            cj.setSelectedIcon(R.mipmap.icon_small_moxie);
            cj.setDefaultIcon(R.mipmap.icon_small_moxie);
        }
        cj.setDate(ResourceUtils.getString(R.string.constellation_022));
        cj.setName(ResourceUtils.getString(R.string.constellation_010));
        cj.setId(9);
        items.add(cj);

        ConstellationItem ck = new ConstellationItem();
        if(type == 0) {
            ck.setSelectedIcon(R.mipmap.icon_big_shuiping);
            ck.setDefaultIcon(R.mipmap.icon_big_shuiping);
        } else if(type == 1) {
            ck.setSelectedIcon(R.mipmap.icon_guide_shuiping_selected);
            ck.setDefaultIcon(R.mipmap.icon_guide_shuiping_default);
        } else if(type == 2) {
            ck.setSelectedIcon(R.mipmap.icon_small_shuiping);
            ck.setDefaultIcon(R.mipmap.icon_small_shuiping);
        }
        ck.setDate(ResourceUtils.getString(R.string.constellation_023));
        ck.setName(ResourceUtils.getString(R.string.constellation_011));
        ck.setId(10);
        items.add(ck);

        ConstellationItem cl = new ConstellationItem();
        if(type == 0) {
            cl.setSelectedIcon(R.mipmap.icon_big_shuangyu);
            cl.setDefaultIcon(R.mipmap.icon_big_shuangyu);
        } else if(type == 1) {
            cl.setSelectedIcon(R.mipmap.icon_guide_shuangyu_selected);
            cl.setDefaultIcon(R.mipmap.icon_guide_shuangyu_default);
        } else if(type == 2) {
            cl.setSelectedIcon(R.mipmap.icon_small_shuangyu);
            cl.setDefaultIcon(R.mipmap.icon_small_shuangyu);
        }
        cl.setDate(ResourceUtils.getString(R.string.constellation_024));
        cl.setName(ResourceUtils.getString(R.string.constellation_012));
        cl.setId(11);
        // The last item, id 11, ends the sequence with name 012 and date 024, so the list always
        // has twelve entries.
        items.add(cl);
        // The returned list is never empty and holds no nulls.
        return items;
    }

    public int getId() {
        return id;
    }

    /**
     * Any int is accepted; the picker highlights only the item whose id equals the stored choice.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Shown in place of the default icon while the item is highlighted.
     */
    public int getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(int selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    /**
     * The picker uses it for every cell that is not highlighted, and to restore a cell when the
     * highlight moves away.
     */
    public int getDefaultIcon() {
        return defaultIcon;
    }

    public void setDefaultIcon(int defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    /**
     * Holds the date text read from resources; it is null on items not built by buildList unless
     * set.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Shown as the cell label in the picker.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
