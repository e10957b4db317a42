/*
 * Holds one profile's before and after measurements, photo URIs, dates and contact fields, and
 * stores each profile in the Paper book "FitLineProfile" under its id as a string. save assigns
 * new ids from an "autoId" counter kept in Paper's default book. findAll and every list built on
 * it read back each stored key. Sorting uses compareTo, which orders by name in descending order.
 */
package com.selvitia.fitline;

import io.paperdb.Paper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class FitLineProfile implements Serializable, Comparable<FitLineProfile>{
    public Long id;
    public String name = "";
    public String teamPartnerNo = "";
    public String county;
    public String product;
    public String tpName = "";
    public String tpEMail = "";
    public String comment = "";
    public Date date_due;
    public Date date_after;
    public Date date_before;
    public String waist_before;
    public String weight_before;
    public String waist_after;
    public String weight_after;
    public String height;
    public String imageUri_before;
    public String imageUri_after;
    public int remindInDays = 30;

    public Long getId() {
        return id;
    }
	
	@Override
	public int compareTo(FitLineProfile another) {
		// Comparing the other name against this one reverses the natural order, so "Zoe" sorts
		// before "Anna".
		return another.name.compareTo(this.name);
	}



    /**
     * Loads all stored profiles.
     *
     * @return list of all profiles
     */

    public static List<FitLineProfile> findAll() {
        // Each stored key is read back one at a time, and the list is returned without sorting.
        Iterator<String> iterator = Paper.book("FitLineProfile").getAllKeys().iterator();
        List<FitLineProfile> items = new ArrayList<FitLineProfile>();
        while (iterator.hasNext()) {
            items.add(Paper.book("FitLineProfile").read(iterator.next()));
        }
        return items;
    }

    public static List<FitLineProfile> findAllOrdered() {
        List<FitLineProfile> items =findAll();
        Collections.sort(items);
        return items;
    }

    /*
     * Returns the specified item or null if no such item exists.
     */
    public static FitLineProfile findById(Long id) {
        return Paper.book("FitLineProfile").read(id.toString());
    }

    /*
  * Returns all items with date due in the future
     */
    public static List<FitLineProfile> findAllDue() {
        List<FitLineProfile> items = new ArrayList<FitLineProfile>();
        Date now = new Date();
        for (FitLineProfile item : findAll()) {
            // Only due dates strictly later than now pass; the result is then sorted by name,
            // descending.
            if (item.date_due.after(now)) {
                items.add(item);
            }
        }
        Collections.sort(items);
        return items;
    }


    /*
     * Deletes all items.
     */
    public static void deleteAll() {
        // Destroying the book leaves the autoId counter in the default book as it was, so ids
        // issued after deleteAll continue from the last one.
        Paper.book("FitLineProfile").destroy();
    }

    /*
     * Deletes the specified item.
     */
    public static void delete(Long id) {
        Paper.book("FitLineProfile").delete(id.toString());
    }

    /*
     * Creates or updates the entity in the database.
     */
    public Long save() {
        if (this.id == null) {
            // The counter defaults to 0, so the first saved profile gets id 1 and the next one 2;
            // an id that is already set is kept, which makes save overwrite the same key.
            Long autoId = Paper.book().read("autoId", 0L);
            this.id= autoId+1;
            Paper.book().write("autoId",this.id);
        }
        Paper.book("FitLineProfile").write(this.id.toString(),this);
        return this.id;
    }


}
