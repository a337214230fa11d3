package com.yy.web.webapi.numbermetadata;

import com.yy.util.ArrayUtil;
import com.yy.util.NumberUtil;
import com.yy.web.webapi.numbermetadata.struct.MetaComputeStruct;
import com.yy.web.webapi.numbermetadata.struct.MetaItemStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NumberMetaData {
    private List<MetaItemStruct> list = new ArrayList<>();

    public void set(List<MetaItemStruct> list) {
        if (list != null) this.list = list;
    }

    public void set(MetaItemStruct item) {
        if (item != null) {
            if (this.list.indexOf(item) == -1) {
                this.list.add(item);
            }
        }
    }

    public MetaItemStruct getItem(int digit) {
        for (MetaItemStruct item: list) {
            if (item.getDigit() == digit) {
                return item;
            }
        }

        return null;
    }

    public MetaItemStruct getItem(String key) {
        for (MetaItemStruct item: list) {
            if (item.getKey().equals(key)) {
                return item;
            }
        }

        return null;
    }

    public String getKey(int digit) {
        MetaItemStruct item = getItem(digit);
        if (item != null) {
            return item.getKey();
        }

        return null;
    }

    public int getDigit(String key) {
        MetaItemStruct item = getItem(key);
        if (item != null) {
            return item.getDigit();
        }

        return 0;
    }

    public String getName(int digit) {
        MetaItemStruct item = getItem(digit);
        if (item != null) {
            return item.getName();
        }

        return null;
    }

    public String getName(String key) {
        MetaItemStruct item = getItem(key);
        if (item != null) {
            return item.getName();
        }

        return null;
    }

    public static long getBaseMode(int digit) {
        if (digit <= 0) return 1;

        return (long) Math.pow(10, digit);
    }

    public static long getSecondMode(int digit) {
        int previousDigit = digit - 1;
        return getBaseMode(previousDigit);
    }

    public static MetaComputeStruct getComputeValue(int digit) {
        MetaComputeStruct valStruct = new MetaComputeStruct();
        valStruct.setBaseMode(getBaseMode(digit));
        valStruct.setSecondMode(getSecondMode(digit));

        return valStruct;
    }

    public static int getMeta(int digit, long metaData) {
        double baseMode = getBaseMode(digit);
        double secondMode = getSecondMode(digit);

        return (int) Math.floor(metaData % baseMode / secondMode);
    }

    public static long setMeta(int digit, int val, long metaData) {
        String metaStr = metaData + "";
        int metaLength = metaStr.length();
        if (metaLength >= digit) {
            List<String> arr = new ArrayList<>();
            arr.addAll(Arrays.asList((metaData + "").split("")));
            Collections.reverse(arr);
            arr.set(digit - 1, val + "");
            Collections.reverse(arr);
            String join = ArrayUtil.join(arr, "");
            return NumberUtil.parseLong(join);
        }

        double baseMode = getBaseMode(digit - 1);
        double metaVal = baseMode * val;

        return (long) (metaVal + metaData);
    }

    public static boolean isMeta(int digit, long metaData) {
        int meta = getMeta(digit, metaData);

        if (meta > 0) return true;

        return false;
    }
}
