/*
 * Keeps keywords in insertion order, up to maxSize. add refuses elements once full, and replace
 * and moveTo work through remove and the overridden add, so the cap holds for them too.
 */
package com.dorvevik.uploader.meta;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

public class KeywordSet<E> extends LinkedHashSet<E> {
    private final int maxSize;

    public KeywordSet(int max_size){
        maxSize = max_size;
    }

    public KeywordSet(int max_size, Collection<E> keywords){
        this.maxSize =max_size;
        addAll(keywords);

    }

    @Override
    public boolean add(E keyword){
        if(this.size() >= this.maxSize){
           return false;
        }
        return super.add(keyword);
    }
    public boolean replace(E keyword, E newKeyword){
        if(remove(keyword)){
            return add(newKeyword);
        }
        return false;
    }
    /**
     * Rebuilds the order, e.g. [a, b, c] with moveTo(0, c) gives [c, a, b]; a position beyond the
     * size throws IndexOutOfBoundsException.
     */
    public void moveTo(int position, E keyword){
        remove(keyword);
        List<E> list=new LinkedList<>(this);
        list.add(position, keyword);
        clear();
        addAll(list);
    }
}
