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
    public static ArrayList<ReasonEntity.Reason> reasons;
    public static final String online="O";//在线支付
    public static final String indexnull="indexnull";
    public static Community communitydata;
    public static final int product_limit_count=1000;
    public static List<HashMap<String, Object>> getTime(){
        List<HashMap<String, Object>> mlist=new ArrayList<HashMap<String,Object>>();
        HashMap<String, Object> map=new HashMap<String, Object>();
        for(int i=6;i<23;i++){
            if(i<10){
                if(i==9){
                    HashMap<String, Object> map6=new HashMap<String, Object>();
                    map6.put("0"+i+":00","0"+i+":00-"+i+":30");
                    mlist.add(map6);
                    HashMap<String, Object> map5=new HashMap<String, Object>();
                    map5.put("0"+i+":30","0"+i+":30-"+(i+1)+":00");
                    mlist.add(map5);
                }else{
                    HashMap<String, Object> map3=new HashMap<String, Object>();
                    map3.put("0"+i+":00","0"+i+":00-0"+i+":30");
                    mlist.add(map3);
                    HashMap<String, Object> map4=new HashMap<String, Object>();
                    map4.put("0"+i+":30","0"+i+":30-0"+(i+1)+":00");
                    mlist.add(map4);
                }
            }else if(i>=10){
                HashMap<String, Object> map1=new HashMap<String, Object>();
                map1.put(i+":00",i+":00-"+i+":30");
                mlist.add(map1);
                HashMap<String, Object> map2=new HashMap<String, Object>();
                map2.put(i+":30",i+":30-"+(i+1)+":00");
                mlist.add(map2);
            }
        }
        return mlist;
    }
    public static List<HashMap<String, Object>> getNowTime(){
        Calendar calendar=Calendar.getInstance();
        int hour=calendar.get(Calendar.HOUR_OF_DAY);
        int minite =calendar.get(Calendar.MINUTE);
        List<HashMap<String, Object>> mlist=new ArrayList<HashMap<String,Object>>();
        int i=6;
        if(hour>6){
            if(minite>30){
                i=hour+1;
            }else{
                i=hour;
            }
        }
        HashMap<String, Object> map=new HashMap<String, Object>();
        for(;i<23;i++){
            if(i<10){
                if(i==9){
                    if(minite>30||i>hour){
                        HashMap<String, Object> map0=new HashMap<String, Object>();
                        map0.put("0"+i+":00","0"+i+":00-"+i+":30");
                        mlist.add(map0);
                    }
                    HashMap<String, Object> map2=new HashMap<String, Object>();
                    map2.put("0"+i+":30","0"+i+":30-"+(i+1)+":00");
                    mlist.add(map2);
                }else{
                    if(minite>30||i>hour){
                        HashMap<String, Object> map1=new HashMap<String, Object>();
                        map1.put("0"+i+":00","0"+i+":00-0"+i+":30");
                        mlist.add(map1);
                    }
                    HashMap<String, Object> map2=new HashMap<String, Object>();
                    map2.put("0"+i+":30","0"+i+":30-0"+(i+1)+":00");
                    mlist.add(map2);
                }
            }else if(i>=10){
                //整点
                if(minite>30||i>hour){
                    HashMap<String, Object> map0=new HashMap<String, Object>();
                    map0.put(i+":00",i+":00-"+i+":30");
                    mlist.add(map0);
                }
                //半点
                HashMap<String, Object> map2=new HashMap<String, Object>();
                map2.put(i+":30",i+":30-"+(i+1)+":00");
                mlist.add(map2);
            }
        }
        return mlist;
    }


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

            hashMap.put(i+":30",i+":30-"+(i+1)+":00");
        }
        return hashMap;
    }
    public static String city;
    public static boolean tag=true;
    public static List<HashMap<String, Object>> getDate(){
        List<HashMap<String, Object>> mlist=new ArrayList<HashMap<String,Object>>();
        HashMap<String, Object> map=new HashMap<String, Object>();
        map.put(DateTimeUtil.getDateTimeOfNow(), "今天");
        mlist.add(map);
        HashMap<String, Object> map1=new HashMap<String, Object>();
        map1.put(DateTimeUtil.getDateTimeOfTomorrow(), "明天");
        mlist.add(map1);
        return mlist;
    }

    //应用是否在前台
    public static boolean isForeground=false;
}
