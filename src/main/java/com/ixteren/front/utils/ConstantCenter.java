/*
 * Holds app-wide code strings and mutable static state, and builds half-hour time slots from 06:00
 * to 23:00 plus a today/tomorrow choice. getTime lists every slot in order. getNowTime lists only
 * the slots not yet started at the device's current time. getMapTime puts the slots into one map
 * for lookup by start time. Each method builds a new collection per call, and the static fields
 * are plain globals with no synchronization.
 */
package com.ixteren.front.utils;

import com.ixteren.front.entity.Community;
import com.ixteren.front.entity.ReasonEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ConstantCenter {
    //通知类别，此值为通知订单
    public static final String send="D";
    public static final String get="S";//确认收货
    public static final String money="C";//确认交款
    /**
     * Public, static and not final, so one list is shared by the whole process and any caller may
     * replace it; nothing here assigns it, so it stays null until some caller does.
     */
    public static ArrayList<ReasonEntity.Reason> reasons;
    public static final String online="O";//在线支付
    public static final String indexnull="indexnull";
    public static Community communitydata;
    public static final int product_limit_count=1000;
    /**
     * Returns 34 single-entry maps in time order, two per hour from 6 to 22, each keyed by slot
     * start with the start-end label as value, e.g. "06:00" → "06:00-06:30" up to "22:30" →
     * "22:30-23:00".
     */
    public static List<HashMap<String, Object>> getTime(){
        List<HashMap<String, Object>> mlist=new ArrayList<HashMap<String,Object>>();
        for(int i=6;i<23;i++){
            if(i<10){
                // Hour 9 has its own branch because its half-hour slot ends at 10, which takes no
                // leading zero: "09:30-10:00".
                if(i==9){
                    HashMap<String, Object> hourSlot=new HashMap<String, Object>();
                    hourSlot.put("0"+i+":00","0"+i+":00-"+i+":30");
                    mlist.add(hourSlot);
                    HashMap<String, Object> halfHourSlot=new HashMap<String, Object>();
                    halfHourSlot.put("0"+i+":30","0"+i+":30-"+(i+1)+":00");
                    mlist.add(halfHourSlot);
                }else{
                    HashMap<String, Object> hourSlot=new HashMap<String, Object>();
                    hourSlot.put("0"+i+":00","0"+i+":00-0"+i+":30");
                    mlist.add(hourSlot);
                    HashMap<String, Object> halfHourSlot=new HashMap<String, Object>();
                    halfHourSlot.put("0"+i+":30","0"+i+":30-0"+(i+1)+":00");
                    mlist.add(halfHourSlot);
                }
            }else if(i>=10){
                HashMap<String, Object> hourSlot=new HashMap<String, Object>();
                hourSlot.put(i+":00",i+":00-"+i+":30");
                mlist.add(hourSlot);
                HashMap<String, Object> halfHourSlot=new HashMap<String, Object>();
                halfHourSlot.put(i+":30",i+":30-"+(i+1)+":00");
                mlist.add(halfHourSlot);
            }
        }
        return mlist;
    }
    /**
     * Builds the same slots as getTime but starts at the current local hour from Calendar, so
     * slots already begun are left out; from 22:31 on the start is 23 or more and the list is
     * empty.
     */
    public static List<HashMap<String, Object>> getNowTime(){
        Calendar calendar=Calendar.getInstance();
        int hour=calendar.get(Calendar.HOUR_OF_DAY);
        int minute =calendar.get(Calendar.MINUTE);
        List<HashMap<String, Object>> mlist=new ArrayList<HashMap<String,Object>>();
        int i=6;
        // Before 7:00 the list starts at 06:00. Otherwise, past half past the hour the start moves
        // to the next hour (14:45 starts at 15:00), while 14:20 starts at hour 14.
        if(hour>6){
            if(minute>30){
                i=hour+1;
            }else{
                i=hour;
            }
        }
        for(;i<23;i++){
            if(i<10){
                if(i==9){
                    // In the current hour the :00 slot is kept only when minute is above 30; at
                    // 14:20 the first entry is "14:30". Later hours keep both slots.
                    if(minute>30||i>hour){
                        HashMap<String, Object> hourSlot=new HashMap<String, Object>();
                        hourSlot.put("0"+i+":00","0"+i+":00-"+i+":30");
                        mlist.add(hourSlot);
                    }
                    HashMap<String, Object> halfHourSlot=new HashMap<String, Object>();
                    halfHourSlot.put("0"+i+":30","0"+i+":30-"+(i+1)+":00");
                    mlist.add(halfHourSlot);
                }else{
                    if(minute>30||i>hour){
                        HashMap<String, Object> hourSlot=new HashMap<String, Object>();
                        hourSlot.put("0"+i+":00","0"+i+":00-0"+i+":30");
                        mlist.add(hourSlot);
                    }
                    HashMap<String, Object> halfHourSlot=new HashMap<String, Object>();
                    halfHourSlot.put("0"+i+":30","0"+i+":30-0"+(i+1)+":00");
                    mlist.add(halfHourSlot);
                }
            }else if(i>=10){
                //整点
                if(minute>30||i>hour){
                    HashMap<String, Object> hourSlot=new HashMap<String, Object>();
                    hourSlot.put(i+":00",i+":00-"+i+":30");
                    mlist.add(hourSlot);
                }
                //半点
                HashMap<String, Object> halfHourSlot=new HashMap<String, Object>();
                halfHourSlot.put(i+":30",i+":30-"+(i+1)+":00");
                mlist.add(halfHourSlot);
            }
        }
        return mlist;
    }


    /**
     * Returns one unordered HashMap from slot start to label, holding the same zero-padded keys as
     * getTime.
     */
    public static HashMap<String,Object> getMapTime(){
        HashMap<String,Object> hashMap=new HashMap<>();
        for(int i=6;i<23;i++){
            if(i<10){
                if(i==9){
                    hashMap.put("0"+i+":00","0"+i+":00-"+i+":30");
                    hashMap.put("0"+i+":30","0"+i+":30-"+(i+1)+":00");
                }else{
                    hashMap.put("0"+i+":00","0"+i+":00-0"+i+":30");
                    hashMap.put("0"+i+":30","0"+i+":30-0"+(i+1)+":00");
                }
            }else if(i>=10){
                hashMap.put(i+":00",i+":00-"+i+":30");
            }

            // This runs for every hour, so for hours 6 to 9 it also adds unpadded keys such as
            // "6:30" → "6:30-7:00" beside "06:30"; for 10 and up it is the only source of the :30
            // slot.
            hashMap.put(i+":30",i+":30-"+(i+1)+":00");
        }
        return hashMap;
    }
    public static String city;
    public static boolean tag=true;
    /**
     * Returns two maps in order, keyed by the DateTimeUtil strings for today and tomorrow, with
     * the labels 今天 and 明天 as values.
     */
    public static List<HashMap<String, Object>> getDate(){
        List<HashMap<String, Object>> mlist=new ArrayList<HashMap<String,Object>>();
        HashMap<String, Object> today=new HashMap<String, Object>();
        today.put(DateTimeUtil.getDateTimeOfNow(), "今天");
        mlist.add(today);
        HashMap<String, Object> tomorrow=new HashMap<String, Object>();
        tomorrow.put(DateTimeUtil.getDateTimeOfTomorrow(), "明天");
        mlist.add(tomorrow);
        return mlist;
    }

    //应用是否在前台
    public static boolean isForeground=false;
}
