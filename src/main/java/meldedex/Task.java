package meldedex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class to represent a task in an F3K competition. Objects generally are taken
 * from a static pool of task definitions (initializeTaskPool writes the
 * definitions assigned to static variable 'taskPool'), but additional specialized
 * or custom tasks may also be created.
 *
 */
public class Task implements Serializable, AudioConstants
{
	// name     -- the one line short label of the task (letter and timings)
	// longName -- a one line description of the task
	
	// hard coded list of task definitions
	public static ArrayList<Task> taskPool;
	
	/**
	 * The constructor throws IllegalArgumentException when a task has more than this many entries
	 * in maxTimes.
	 */
	public static final int MAX_FLIGHT_TIMES = 20; // max flight times allowed per task
	
	private static final long serialVersionUID = 1L;
	
	private int fIndex;  // index in taskPool
	private String name;			// a name
	private String longName;		// a longer description
	/**
	 * The only constructor always overwrites this with its argument; 0 means no window limit.
	 */
	private int windowTime = 600; // 10 minutes by default
	/**
	 * Derived from maxTimes.length in the constructor, so the count of max-time entries fixes the
	 * number of flights, even when those entries are all zero.
	 */
	private int numFlights;  // number of flights for this task (length of the maxTimes array)
	/**
	 * Maximum time cut per flight in seconds, indexed from 0; e.g. 240 means a 4:00 max.
	 */
	private int[] maxTimes;
	/**
	 * Minimum time cut per flight in seconds; may be null, in which case getMinTimeCut reports 0
	 * for every flight.
	 */
	private int[] minTimes;
	private boolean isSpeedTask;
	
	/**
	 * Texts to be shown on the score cards in the task header, 
	 * should not contain the task name and description
	 */
	private String[] scoreCardTextTips;
	
	/**
	 * array holding the order sequence of the audio clips to be played
	 */
	private String[] playList;

	
	
	// ----------------------------------------------------------------------
	// Sets up the task pool
	// ----------------------------------------------------------------------
	public static void initializeTaskPool()
	{
	    // A new list replaces any earlier pool on each call. The order of the adds below is the
	    // order of the pool, and several tasks share a letter, so the name is what tells them
	    // apart.
	    taskPool = new ArrayList<Task>();
	    // Times are in seconds: 5:00 max is 300 and the 7:00 window is 420.
	    taskPool.add(new Task("\"A\" - Last Flight (5:00 in 7:00)", 
	    		"Task \"A\" - Last flight, 5:00 max, 7:00 window", // description
	    		new int[] {300},                               // flight times
	    		null,                                          //minimum time cuts in sec
	    		420,                                           //window time in sec                 
	    		false,											// speed task ?
	    		new String[] {"Max=5:00"},                     // details for score cards
	    		new String[] {"TASK", "A", "SEVEN_MINUTE_WINDOW", "DESCRIPTION_TASK_A_LAST_FLIGHT", 
	    			"COUNTDOWN_3_MIN_PREP_7_MIN_WORKING_TIME", "COUNTDOWN_30_SEC_LANDING"    //playlist for audio announcements
	    		} 
	    	));
	    taskPool.add(new Task("\"B\" - Last Two, (2 x 4:00)", 
	    		"Task \"B\" - Last two flights, 4:00 max, 10:00 window", 
	    		new int[] {240, 240}, 
	    		null,
	    		600, 
	    		false,
	    		new String[] {"Max=4:00", "Max=4:00"},
	    		new String[] {"TASK", "B", "TEN_MINUTE_WINDOW", "DESCRIPTION_TASK_B_LAST_TWO_4_MIN", 
	    			"COUNTDOWN_3_MIN_PREP_10_MIN_WORKING_TIME", "COUNTDOWN_30_SEC_LANDING"
	    		}
	    	));
	    // The window is 0 here. The playlist has one 3 minute prep clip, then a 1 minute prep clip
	    // for each later flight, each followed by a landing countdown: three flights give three
	    // prep and three landing clips.
	    taskPool.add(new Task("\"C\" - All Up (3 x 3:00)", 
	    		"Task \"C\" - All up, 3 flights, 3:00 max", 
	    		new int[] {180, 180, 180}, 
	    		null,
	    		0,   // no window.. essentially unlimited 
	    		false,
	    		new String[] {"Max=3:00", "Max=3:00", "Max=3:00"},
	    		new String[] {"TASK", "C", "DESCRIPTION_TASK_C_ALL_UP_3_FLIGHTS",
	    			"COUNTDOWN_3_MIN_PREP_3_MIN_ALL_UP",
	    			"COUNTDOWN_30_SEC_LANDING", "COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP", 
	    			"COUNTDOWN_30_SEC_LANDING", "COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP", 
	    			"COUNTDOWN_30_SEC_LANDING"
	    		}	
	    	));
	    // Each step has equal min and max cuts, e.g. the second flight is 45 s for both.
	    taskPool.add(new Task("\"D\" - Ladder +15 sec", 
	    		"Task \"D\" - Increasing times: 0:30, 0:45, 1:00, 1:15, 1:30, 1:45, 2:00, 10:00 window", 
	    		new int[] {30, 45, 60, 75, 90, 105, 120}, // maxtimes
	    		new int[] {30, 45, 60, 75, 90, 105, 120},  // mintimes                                      
	    		600, 
	    		false,
	    		new String[] {"0:30", "0:45", "1:00", "1:15", "1:30", "1:45", "2:00"},
	    		new String[] {"TASK", "D", "TEN_MINUTE_WINDOW", "DESCRIPTION_TASK_D_LADDER", 
	    			"COUNTDOWN_3_MIN_PREP_10_MIN_WORKING_TIME", "COUNTDOWN_30_SEC_LANDING"
	    		}	
	    	));
	    // Five zero entries set numFlights to 5, while getMaxTimeCut returns 0 for every flight.
	    taskPool.add(new Task("\"E\" - Poker", 
	    		"Task \"E\" - Poker, 5 self nominated targets, 10:00 window", 
	    		new int[5], 
	    		null,
	    		600, 
	    		false, 
	    		new String[] {"Target #1" , "Target #2", "Target #3", "Target #4", "Target #5"},
	    		new String[] {"TASK", "E", "TEN_MINUTE_WINDOW", "DESCRIPTION_TASK_E_POKER", 
	    			"COUNTDOWN_3_MIN_PREP_10_MIN_POKER", "COUNTDOWN_30_SEC_LANDING"
	    		}	
	    	));
	    // Only three max entries, so numFlights is 3 even though the description allows six
	    // launches.
	    taskPool.add(new Task("\"F\" - 3 of 6", 
	    		"Task \"F\" - 3 best flights, 3:00 max, 6 launches only, 10:00 window", 
	    		new int[] {180, 180, 180}, 
	    		null,
	    		600, 
	    		false,
	    		new String[] {"Max=3:00", "Max=3:00", "Max=3:00"},
	    		new String[] {"TASK", "F", "TEN_MINUTE_WINDOW", "DESCRIPTION_TASK_F_3_OF_6", 
	    			"COUNTDOWN_3_MIN_PREP_10_MIN_WORKING_TIME", "COUNTDOWN_30_SEC_LANDING"
	    		}	
	    	));
	    taskPool.add(new Task("\"G\" - 5 x 2:00", 
	    		"Task \"G\" - 5 best flights, 2:00 max, 10:00 window", 
	    		new int[] {120, 120, 120, 120, 120}, 
	    		null,
	    		600, 
	    		false,
	    		new String[] {"Max=2:00", "Max=2:00", "Max=2:00", "Max=2:00", "Max=2:00"},
	    		new String[] {"TASK", "G", "TEN_MINUTE_WINDOW", "DESCRIPTION_TASK_G_5X2", 
	    			"COUNTDOWN_3_MIN_PREP_10_MIN_WORKING_TIME", "COUNTDOWN_30_SEC_LANDING"
	    		}	
	    	));
	    taskPool.add(new Task("\"H\" - 1:00, 2:00, 3:00, 4:00", 
	    		"Task \"H\" - 4 best flights, 1:00, 2:00, 3:00, 4:00 max in any order, 10:00 window", 
	    		new int[] {60, 120, 180, 240}, 
	    		null,
	    		600, 
	    		false,
	    		new String[] {"Max=1:00", "Max=2:00", "Max=3:00", "Max=4:00"},
	    		new String[] {"TASK", "H", "TEN_MINUTE_WINDOW", "DESCRIPTION_TASK_H_1_2_3_4", 
	    			"COUNTDOWN_3_MIN_PREP_10_MIN_WORKING_TIME", "COUNTDOWN_30_SEC_LANDING"
	    		}		
	    	));	    
	    // A second "A" variant with a 600 s window, so it uses the ten minute clips.
	    taskPool.add(new Task("\"A\" - Last Flight (5:00 in 10:00)", 
	    		"Task \"A\" - Last flight, 5:00 max, 10:00 window", // description
	    		new int[] {300},                               // flight times
	    		null,                                          //minimum time cuts in sec
	    		600,                                           //window time in sec                 
	    		false,											// speed task ?
	    		new String[] {"Max=5:00"},                     // details for score cards
	    		new String[] {"TASK", "A", "TEN_MINUTE_WINDOW", "DESCRIPTION_TASK_A_LAST_FLIGHT", 
	    			"COUNTDOWN_3_MIN_PREP_10_MIN_WORKING_TIME", "COUNTDOWN_30_SEC_LANDING" 
	    		}
	    	));
	    taskPool.add(new Task("\"B\" - Last Two, (2 x 3:00)", 
	    		"Task \"B\" - Last two flights, 3:00 max, 7:00 window", 
	    		new int[] {180, 180}, 
	    		null,
	    		420, 
	    		false,
	    		new String[] {"Max=3:00", "Max=3:00"},
	    		new String[] {"TASK", "B", "SEVEN_MINUTE_WINDOW", "DESCRIPTION_TASK_B_LAST_TWO_3_MIN", 
	    			"COUNTDOWN_3_MIN_PREP_7_MIN_WORKING_TIME", "COUNTDOWN_30_SEC_LANDING"
	    		}		
	    	));
	    taskPool.add(new Task("\"C\" - All Up (4 x 3:00)", 
	    		"Task \"C\" - All up, 4 flights, 3:00 max", 
	    		new int[] {180, 180, 180, 180}, 
	    		null,
	    		0,   // no window.. essentially unlimited 
	    		false,
	    		new String[] {"Max=3:00", "Max=3:00", "Max=3:00", "Max=3:00"},
	    		new String[] {"TASK", "C", "DESCRIPTION_TASK_C_ALL_UP_4_FLIGHTS", 
	    			"COUNTDOWN_3_MIN_PREP_3_MIN_ALL_UP", 
	    			"COUNTDOWN_30_SEC_LANDING", "COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP", 
	    			"COUNTDOWN_30_SEC_LANDING", "COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP", 
	    			"COUNTDOWN_30_SEC_LANDING", "COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP",
	    			"COUNTDOWN_30_SEC_LANDING"
	    		}	
	    	));
	    // Five flights give one 3 minute prep clip plus four 1 minute prep clips, each followed by
	    // a landing countdown.
	    taskPool.add(new Task("\"C\" - All Up (5 x 3:00)", 
	    		"Task \"C\" - All up, 5 flights, 3:00 max", 
	    		new int[] {180, 180, 180, 180, 180}, 
	    		null,
	    		0,   // no window.. essentially unlimited 
	    		false,
	    		new String[] {"Max=3:00", "Max=3:00", "Max=3:00","Max=3:00","Max=3:00"},
	    		new String[] {"TASK", "C", "DESCRIPTION_TASK_C_ALL_UP_5_FLIGHTS", 
	    			"COUNTDOWN_3_MIN_PREP_3_MIN_ALL_UP", 
	    			"COUNTDOWN_30_SEC_LANDING", "COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP", 
	    			"COUNTDOWN_30_SEC_LANDING", "COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP", 
	    			"COUNTDOWN_30_SEC_LANDING", "COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP",
	    			"COUNTDOWN_30_SEC_LANDING", "COUNTDOWN_1_MIN_PREP_3_MIN_ALL_UP",
	    			"COUNTDOWN_30_SEC_LANDING"
	    		}		
	    	));
	 // F3B/F3F speed
	    taskPool.add(new Task("F3B Speed",                   // title
	    		"F3F/F3B type speed task",                   // description
	    		new int[1],                                 // single time entry
	    		null,                                       // minimum time cuts
	    		0,                                           // window time in sec                 
	    		true,	
	    		null,                                  // details for score cards
	    		null  //playlist for audio announcements
	    	));
	    
	    for (int i = 0; i < taskPool.size(); i++)
	    	taskPool.get(i).fIndex = i;
	}
	
	/**
	 * Non-trivial constructor method
	 * @param name  a name or label
	 * @param description  full description
	 * @param maxTimes list of maximum flight times
	 * @param minTimes minimum times for each flight (may be null to eliminate min times)
	 * @param windowTime window time in seconds (may be 0 for unlimited)
	 * @param isSpeedTask true if speed run
	 * @param scoreCardTextTips text items for display on the score cards (may be null)
	 * @param playList list of audio clips for the task announcements (may be null)
	 */
	public Task(String name, String description, 
			int[] maxTimes, int[] minTimes, int windowTime, boolean isSpeedTask, 
			String[] scoreCardTextTips, String[] playList)
	{
		// The arrays are stored by reference, so later changes to the caller's arrays show through
		// in this task.
		this.name = name;
		this.longName = description;
		this.maxTimes= maxTimes;
		this.minTimes = minTimes;
		this.windowTime = windowTime;
		this.isSpeedTask = isSpeedTask;
		// maxTimes must not be null: a null here throws NullPointerException before the size
		// check.
		numFlights = maxTimes.length;
		if (numFlights > MAX_FLIGHT_TIMES)
			throw new IllegalArgumentException ("Too many flight times " + numFlights +
					". Max # flight times = " + MAX_FLIGHT_TIMES);
		this.scoreCardTextTips = scoreCardTextTips;
		this.playList = playList;

	}
	
	public boolean isSpeedTask()
	{
		return isSpeedTask;
	}
	
	public int getPoolIndex()
	{
		return fIndex;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getDescription()
	{
		return longName;
	}
	
	/**
	 * get the number of flights in this task
	 * @return
	 */
	public int getNumFlights()
	{
		return numFlights;
	}
	
	public String toString()
	{
		return name;
	}
	
	/**
	 * flight is zero based. A null array or an index past the end returns 0, but a negative index
	 * still throws ArrayIndexOutOfBoundsException.
	 */
	public int getMaxTimeCut(int flight)
	{
		if (maxTimes == null)
			return 0;
		if (maxTimes.length <= flight) return 0;
		return maxTimes[flight];
	}
	
	/**
	 * 0 means no minimum, both for a null array and for an index past the end.
	 */
	public int getMinTimeCut(int flight)
	{
		if (minTimes == null)
			return 0;
		if (minTimes.length <= flight) return 0;
		return minTimes[flight];
	}
	
	public int getWindowTime()
	{
		return windowTime;
	}
	
	/**
	 * Null for the speed task in the pool. The array itself is returned, not a copy.
	 */
	public String[] getScoreCardTextTips()
	{
		return scoreCardTextTips;
	}
	/**
	 * the list of sound clips to be played for the task announcements
	 * @return
	 */
	public String[] getPlaylist(){
		// Null for the speed task in the pool.
		return playList;
	}
}
