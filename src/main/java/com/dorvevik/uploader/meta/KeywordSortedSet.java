/*
 * Sorted set capped at maxSize. When it is full, a new element that sorts after the current last
 * one takes that one's place, and any other is refused.
 */
package com.dorvevik.uploader.meta;

import java.util.Comparator;
import java.util.TreeSet;

public class KeywordSortedSet<E> extends TreeSet<E> {
    private final Comparator<? super E> comparator;
    private final int maxSize;

    public KeywordSortedSet(int max_size){
        this(null, max_size);
    }

    public KeywordSortedSet(Comparator<? super E> comparator, int max_size){
        super(comparator);
        this.comparator = comparator;
        this.maxSize=max_size;
    }

    @Override
    public boolean add(E keyword){
        if(this.size() >= this.maxSize){
            int comparator_result;
            E last_keyword=this.last();
            if(comparator == null) {
                // Without a comparator the elements must be Comparable, or this cast throws
                // ClassCastException.
                comparator_result =((Comparable)keyword).compareTo(last_keyword);
            }else{
                comparator_result =comparator.compare(keyword, last_keyword);
            }
            // E.g. with a cap of 2 and {a, b}, adding c evicts b and gives {a, c}, while adding b
            // or aa returns false.
            if(comparator_result > 0){
                remove(last_keyword);
                return super.add(keyword);
            }
            return false;
        }
        return super.add(keyword);
    }

}
