/*
 * Holds process-wide static state for the app (fonts, loaded channels, packets and filter trees,
 * label strings and metrics ids) and helpers that search or reshape it. Most helpers read the
 * static lists directly, so channels, packets, videoFilters and filters must be assigned before
 * the methods that walk them run; only searchChannels and hasAmediateka(int) check their list for
 * null. Label strings such as months, minutes, hour, hours and today start empty and are read by
 * the date and timer formatters, so they must be filled first. Audio language order moves between
 * the list and shared preferences through saveAudioPriority and loadAudioPriority.
 */
package ru.ag.a24htv.Data;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

import ru.ag.a24htv.BuildConfig;

/**
 * Declared abstract with only static members, so it acts as a namespace and cannot be instantiated
 * directly.
 */
public abstract class Garbage {

	public static Typeface fontLight, fontRegular, fontBold, fontSemibold;
	public static Typeface DINProfontMedium, DINProfontRegular, DINProfontBlack;
	public static Typeface SPfontBold, SPfontMedium, SPfontRegular;

	public static ArrayList<Channel> channels;
	public static ArrayList<ChannelCategory> chanCats;
	public static ArrayList<Packet> packets;
	public static ArrayList<VideoFilter> videoFilters;
    public static ArrayList<ProgramFilter> filters;

    public static int status_padding = 0;
	
	public static String agreementUrl = "", termsUrl = "", privacyUrl = "";
	public static String static_url = "http://static.media.example/";
	/**
	 * Both arrays are empty until filled; fillDaysOfSchedule indexes months by Calendar.MONTH (0
	 * to 11), so months needs twelve entries before that call.
	 */
	public static String []days_of_week = {};
	public static String []months = {};
    public static String advertisingId = "00000000-0000-0000-0000-000000000000";
	/**
	 * Unit words that millisecondsToTimer appends after the number, as in "15 " + minutes.
	 */
	public static String minutes = "";
	public static String hour = "";

	public static String hours = "";
	/**
	 * Label that fillDaysOfSchedule gives to the day containing the current time instead of a
	 * date.
	 */
	public static String today = "";

    public static boolean returnedFromPlayer = false;

    public static String regid = "";

    public static boolean reload_channel_rec = false, reload_video_rec = false;

    /**
     * Metrics fields: the build that started this process, this device's id, one id per app
     * session and the provider.
     */
    public static int appStartBuildNumber = BuildConfig.VERSION_CODE;
    public static String deviceId = "";
    /**
     * The static initializer runs once per process, so every caller in that process sees the same
     * random version 4 UUID.
     */
    public static String sessionId = UUID.randomUUID().toString();
    public static int providerId = 0;

    /**
     * Audio languages in the order the player prefers them; the user reorders them in the
     * language settings, and saveAudioPriority keeps that order.
     */
    public static class AudioLanguage {
        public final String key;
        public final String name;

        public AudioLanguage(String key, String name) {
            this.key = key;
            this.name = name;
        }
    }

    /**
     * Default order when nothing is saved is ru, then en; loadAudioPriority reorders this same
     * list object in place, so references held elsewhere see the new order.
     */
    public static ArrayList<AudioLanguage> audioLanguages = new ArrayList<>(Arrays.asList(
            new AudioLanguage("ru", "Русский"), new AudioLanguage("en", "English")));

    /**
     * Joins the keys with commas, so ru then en gives "ru,en", and stores them under
     * audio_priority in the User.PREFS_NAME private preferences; commit() writes synchronously and
     * its result is not checked.
     */
    public static void saveAudioPriority(Context context) {
        StringBuilder keys = new StringBuilder();
        for (AudioLanguage language : audioLanguages) {
            if (keys.length() > 0) keys.append(",");
            keys.append(language.key);
        }
        context.getSharedPreferences(User.PREFS_NAME, 0).edit().putString("audio_priority", keys.toString()).commit();
    }

    /**
     * Puts the languages in the saved order; languages the saved list lacks keep their place after
     * the saved ones.
     */
    public static void loadAudioPriority(Context context) {
        // With nothing saved, the empty string splits into one empty key that matches no language,
        // so the order stays as it was.
        String saved = context.getSharedPreferences(User.PREFS_NAME, 0).getString("audio_priority", "");
        ArrayList<AudioLanguage> ordered = new ArrayList<>();
        // Saved keys go first, in saved order. With "en" saved and the list [ru, en], ordered is
        // [en] after this loop and [en, ru] after the next one; unknown keys are dropped.
        for (String key : saved.split(",")) {
            for (AudioLanguage language : audioLanguages) {
                if (language.key.equals(key)) ordered.add(language);
            }
        }
        for (AudioLanguage language : audioLanguages) {
            if (!ordered.contains(language)) ordered.add(language);
        }
        audioLanguages.clear();
        audioLanguages.addAll(ordered);
    }

    /**
     * Keeps packets whose base flag is true, in input order; packetsOnly below keeps the rest, so
     * together they split the list with no loss or overlap.
     */
    public static ArrayList<Packet> tariffsOnly(ArrayList<Packet> packets) {
        ArrayList<Packet> res = new ArrayList<Packet>();
        for(int i = 0; i<packets.size(); i++) {
            if(packets.get(i).base)
                res.add(packets.get(i));
        }
        return res;
    }
    public static ArrayList<Packet> packetsOnly(ArrayList<Packet> packets) {
        ArrayList<Packet> res = new ArrayList<Packet>();
        for(int i = 0; i<packets.size(); i++) {
            if(!packets.get(i).base)
                res.add(packets.get(i));
        }
        return res;
    }

	/**
	 * Collects packets from the global list that have at least one video, skipping any whose id is
	 * already in the result, so the first packet with a given id wins; packets must be set.
	 */
	public static ArrayList<Packet> hasAmediateka() {
		ArrayList<Packet> res = new ArrayList<Packet>();
		for(int i = 0; i<packets.size(); i++) {
			if(packets.get(i).videos.size()>0) {
				if(searchPacket(packets.get(i).id, res) == null)
					res.add(packets.get(i));
			}
		}
		return res;
	}
    /**
     * Returns the packets, top-level or from a packet's availables, that contain a video whose id
     * equals filter_id, each id at most once; gives an empty list when packets is null.
     */
    public static ArrayList<Packet> hasAmediateka(int filter_id) {
        ArrayList<Packet> res = new ArrayList<Packet>();
        if(packets != null) {
            for(int i = 0; i<packets.size(); i++) {
                if(packets.get(i).videos.size()>0) {
                    for(int j = 0; j<packets.get(i).videos.size(); j++) {
                        if(packets.get(i).videos.get(j).id == filter_id)
                            if(searchPacket(packets.get(i).id, res) == null)
                                res.add(packets.get(i));
                    }
                }
                // Available packets are checked even when the outer packet has no videos, because
                // this block sits outside the videos.size() test.
                ArrayList<Packet> availables = packets.get(i).availables;
                if(availables != null) {
                    if(availables.size()>0) {
                        for(int k = 0; k<availables.size(); k++) {
                            for(int j = 0; j<availables.get(k).videos.size(); j++) {
                                if(availables.get(k).videos.get(j).id == filter_id)
                                    if(searchPacket(availables.get(k).id, res) == null)
                                        res.add(availables.get(k));
                            }
                        }
                    }
                }
            }
        }
        return res;
    }
	
	/**
	 * Linear scan that returns the first packet with this id, or null when none matches or the
	 * list is empty.
	 */
	public static Packet searchPacket(int id, ArrayList<Packet> packets) {
		Packet res = null;
		for(int i = 0; i<packets.size(); i++) {
			if(packets.get(i).id == id) {
				res = packets.get(i); break;
			}
		}
		return res;
	}
	
	/**
	 * Scans every channel without stopping, so when ids repeat the last match is returned; null
	 * when none matches, and channels must be set.
	 */
	public static Channel getChannelById(int id) {
		Channel c = null;
		for (int i = 0; i<channels.size(); i++) {
			if (channels.get(i).id == id) {
				c = channels.get(i);
			}
		}
		return c;
	}
	
	/**
	 * Reads seconds as Unix time and formats the clock time in the device's default time zone as
	 * zero-padded HH:mm:ss, so 3661 in a UTC zone gives 01:01:01. The day is dropped, and the
	 * result is also logged at error level.
	 */
	public static String secondsToTimestr(int seconds) {
		// Widens to long before multiplying so that values above about 2,147,483 seconds do not
		// overflow int.
		long ms = ((long)seconds)*1000l;
		
		Calendar c = Calendar.getInstance();
    	c.setTimeInMillis(ms);
    	
    	String hours, minutes;
    	
    	if(c.get(Calendar.HOUR_OF_DAY)>9)
    		hours = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
    	else
    		hours = "0"+String.valueOf(c.get(Calendar.HOUR_OF_DAY));
    	
    	if(c.get(Calendar.MINUTE)>9)
    		minutes = String.valueOf(c.get(Calendar.MINUTE));
    	else
    		minutes = "0"+String.valueOf(c.get(Calendar.MINUTE));
    	
    	String res = hours+":"+minutes+":"+(c.get(Calendar.SECOND)>9?
    			String.valueOf(c.get(Calendar.SECOND)):"0"+String.valueOf(c.get(Calendar.SECOND)));
    	Log.e("TIMESTAMP2", res);
    	
		return res;
	}

    /**
     * Maps a duration to one of four labels by whole minutes after integer division: 900000 ms
     * gives 15 and "15 " + minutes, 3600000 gives "1 " + hour, 28800000 gives "8 " + hours. Any
     * other count, such as 16, returns the empty string.
     */
    public static String millisecondsToTimer(long milliseconds){
        String res = "";
        long seconds = (milliseconds/1000);
        long minutes = seconds/60;

        if(minutes == 15)
            res = "15 "+Garbage.minutes;
        else if(minutes == 30)
            res = "30 "+Garbage.minutes;
        else if(minutes == 60)
            res = "1 "+hour;
        else if(minutes == 480)
            res = "8 "+hours;

        return res;
    }

    /**
     * True when filter_id names a top-level video filter with ct_flag set, or a second-level
     * filter with ct_flag set under any top-level filter; third-level filters are not checked. A
     * top-level id match whose ct_flag is false still goes on to the inner loop.
     */
    public static boolean isCtPrem(int filter_id) {
        boolean res = false;

        for(int i = 0; i<videoFilters.size(); i++) {
            if(videoFilters.get(i).ct_flag == true && videoFilters.get(i).id == filter_id) {
                res = true;
                break;
            }
            else {
                for(int j = 0; j<videoFilters.get(i).filters.size(); j++) {
                    if(videoFilters.get(i).filters.get(j).ct_flag == true && videoFilters.get(i).filters.get(j).id == filter_id) {
                        return true;
                    }
                }
            }
        }

        return res;
    }

    /**
     * Rebuilds list with one entry per day, from midnight archived_days days ago through midnight
     * tomorrow, each keyed by its start in Unix seconds. For archived_days 2 that gives four
     * entries: two days ago, yesterday, today and tomorrow.
     */
    public static void fillDaysOfSchedule(ArrayList<DayOfSchedule> list, int archived_days) {
        Calendar c = Calendar.getInstance();
        // Unix seconds held as int; the division drops the millisecond part.
        int current_timestamp = (int)(c.getTimeInMillis()/1000);

        c.add(Calendar.DATE, 0-archived_days);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        int start = (int)(c.getTimeInMillis()/1000);
        // A fresh calendar starts again from now, because c was moved back by archived_days above.
        c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        int end = (int)(c.getTimeInMillis()/1000);

        list.clear();

        // end is tomorrow's midnight, so the bound end + 86400 makes the loop include that day;
        // each step is a fixed 86400 seconds.
        for(int i = start; i<end+86400; i+=86400) {
            // The day whose 86400-second window contains the current second gets the today label;
            // every other day gets a two-digit day of month plus the lowercased month name, such
            // as "05 " plus months[4].
            if(i<=current_timestamp && i+86400>current_timestamp)
                list.add(new DayOfSchedule(today, i));
            else {
                c = Calendar.getInstance();
                c.setTimeInMillis(((long)i)*1000l);

                String datestr = ((c.get(Calendar.DAY_OF_MONTH)>9)?
                        String.valueOf(c.get(Calendar.DAY_OF_MONTH)):
                        ("0"+String.valueOf(c.get(Calendar.DAY_OF_MONTH))))
                        +" "+months[c.get(Calendar.MONTH)].toLowerCase();
                list.add(new DayOfSchedule(datestr, i));
            }
        }
    }

    /**
     * Case-insensitive substring match on channel names, kept in list order; an empty query
     * matches every channel, and a null channels list gives an empty result.
     */
    public static ArrayList<Channel> searchChannels(String query) {
        ArrayList<Channel> res = new ArrayList<Channel>();
        if(channels != null) {
            for(int i = 0; i<channels.size(); i++) {
                if(channels.get(i).name.toLowerCase().contains(query.toLowerCase()))
                    res.add(channels.get(i));
            }
        }
        return res;
    }

    /**
     * Index of the top-level program filter with this id, or -1 when none has it.
     */
    public static int searchFilterPosition(int id) {
        int res = -1;
        for(int i=0; i<filters.size(); i++) {
            if(filters.get(i).id == id)
                return i;
        }
        return res;
    }
    /**
     * Searches only the second level of filters and returns the first match or null; top-level ids
     * are never matched.
     */
    public static ProgramFilter searchSubFilter(int id) {
        ProgramFilter res = null;
        for(int i=0; i<filters.size(); i++) {
            for(int j = 0; j<filters.get(i).filters.size(); j++) {
                if(filters.get(i).filters.get(j).id == id) {
                    res = filters.get(i).filters.get(j);
                    return res;
                }
            }
        }
        return res;
    }

    /**
     * Same search as searchFilterPosition, but over videoFilters.
     */
    public static int searchVideoFilterPosition(int id) {
        int res = -1;
        for(int i=0; i<videoFilters.size(); i++) {
            if(videoFilters.get(i).id == id)
                return i;
        }
        return res;
    }
    /**
     * Returns the template of the top-level video filter whose second- or third-level child has
     * this id, or "" when none does; the top-level id itself is not compared.
     */
    public static String firstLevelTemplate(int id) {
        String res = "";
        for(int i = 0; i<videoFilters.size(); i++) {
            VideoFilter tmp = videoFilters.get(i);
            for(int j = 0; j<videoFilters.get(i).filters.size(); j++) {
                if(videoFilters.get(i).filters.get(j).id == id) {
                    res = tmp.template;
                    return res;
                }
                else {
                    if(videoFilters.get(i).filters.get(j).filters.size()>0) {
                        for(int k = 0; k<videoFilters.get(i).filters.get(j).filters.size(); k++) {
                            if(videoFilters.get(i).filters.get(j).filters.get(k).id == id) {
                                res = tmp.template;
                                return res;
                            }
                        }

                    }
                }
            }

        }

        return res;
    }

    /**
     * Returns the matching second- or third-level video filter itself, checking each child before
     * that child's own children, in list order; null when none matches.
     */
    public static VideoFilter searchVideoSubfilter(int id) {
        VideoFilter res = null;
        for(int i = 0; i<videoFilters.size(); i++) {
             VideoFilter tmp = videoFilters.get(i);
            for(int j = 0; j<tmp.filters.size(); j++) {
                if(tmp.filters.get(j).id == id) {
                    res = tmp.filters.get(j);
                    return res;
                }
                else if(tmp.filters.get(j).filters.size()>0){
                    for(int k = 0; k<tmp.filters.get(j).filters.size(); k++) {
                        if(tmp.filters.get(j).filters.get(k).id == id) {
                            res = tmp.filters.get(j).filters.get(k);
                            return res;
                        }
                    }
                }
            }

        }
        return res;
    }

    /**
     * Index of the top-level video filter that holds the id at the second or third level, or -1.
     * It uses the same search as firstLevelTemplate, so the two results point at the same filter.
     */
    public static int firstLevelPosition(int id) {
        int res = -1;

        for(int i = 0; i<videoFilters.size(); i++) {
            VideoFilter tmp = videoFilters.get(i);
            for(int j = 0; j<videoFilters.get(i).filters.size(); j++) {
                if(videoFilters.get(i).filters.get(j).id == id) {
                    return i;
                }
                else {
                    if(videoFilters.get(i).filters.get(j).filters.size()>0) {
                        for(int k = 0; k<videoFilters.get(i).filters.get(j).filters.size(); k++) {
                            if(videoFilters.get(i).filters.get(j).filters.get(k).id == id) {
                                return i;
                            }
                        }
                    }
                }
            }
        }
        return res;
    }
}
