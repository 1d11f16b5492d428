/*
 * Runs a system-tray reminder that periodically prompts the user to open a broadband measurement
 * page in the browser, blinking the tray icon until the user measures or skips. The constructor
 * loads persisted settings, builds the tray menu on the Swing event thread and then starts a
 * background loop; that loop compares the last recorded measurement time with the chosen frequency
 * and sets the shared reminder flag. Menu handlers change the shared settings, record measurement
 * times, clear the reminder or pause the loop. Settings are read through the JNLP persistence
 * service at startup and written back only when the user chooses exit.
 */
package mlab.notifier;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.Random;
import java.util.ResourceBundle;

import javax.jnlp.BasicService;
import javax.jnlp.FileContents;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Most state lives in static fields shared by the event thread and the scheduler thread: the tray
 * icon, the popup menu, the pause flags and the settings map.
 */
public class MLabNotifier {

    
    /**
     * Checked by the scheduler thread each pass; while true the thread blocks in a two-second
     * sleep loop, so neither the interval check nor the blinking runs.
     */
    public static boolean pausedScheduler = false;
    public static boolean pausedMeasurements = false;
    /**
     * These static items are reassigned each time createAndShowGUI rebuilds the menu, so they
     * always refer to the most recent menu.
     */
    public static MenuItem pauseMeasurementsItem;
    public static MenuItem resumeMeasurementsItem;
    public static MenuItem pauseSchedulerItem;
    public static MenuItem resumeSchedulerItem;
    public static MenuItem skipMeasurementItem;  
    public  static PopupMenu popup;
    public PopupMenu popupMeasurementToolsItem;
    public PopupMenu popupMeasurementFrequencyItem;
    public static TrayIcon trayIcon;
    
	public  int shortPeriodHours = 29;
	public  int mediumPeriodHours = 51;
	public  int longPeriodHours = 99;
           
    /**
     * The persistence and basic services are looked up again on every load and save; both are null
     * when the program is not running under JNLP.
     */
    private PersistenceService ps; 
    private BasicService bs;
    private FileContents fc;	
    private static ClassLoader cl;
    /**
     * Holds both user settings and the last measurement timestamps; loadUserProperties replaces it
     * at startup and the exit handler writes it back.
     */
    private static Properties userProperties = new Properties();
    /**
     * The page the measure-now item opens; set from the chosen tool by loadUserProperties,
     * createAndShowGUI and the two tool menu handlers.
     */
    private String measurementToolURL;
    private String personalizedStatsURL = "http://broadbandtest.eett.gr/?v=c";

    private final String measurementToolURL_MLAB = "http://www.measurementlab.org/run-ndt?caller=notifier";
    private final String measurementToolURL_SPEBS = "http://broadbandtest.eett.gr/?v=n&l=1&caller=notifier";
    private final String measurementToolURL_SPEBS_GR = "http://broadbandtest.eett.gr/?v=n&l=0&caller=notifier";

    
    /**
     * Set by the scheduler thread once the interval has passed and cleared by the measure-now and
     * skip handlers; while it is true the thread blinks the icon and skips the interval check.
     */
    private boolean reminder = false;
    /**
     * Tracks the blink phase: true while the red icon is showing, so the next blink step restores
     * the normal icon.
     */
    private boolean redLogo = false;
    
    /**
     * Produces 19-character timestamps; the scheduler relies on that fixed length and on the field
     * positions to parse them back.
     */
    public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";  
    /**
     * Starts with the US English strings; createAndShowGUI and the language handlers replace it
     * according to the saved country and language.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("mlab/notifier/US_en");
    
    public static void main(String[] args) {
    	
    	new MLabNotifier();

    
    }
    
    /**
     * If the Metal look and feel cannot be set, each exception is only printed and startup
     * continues with the default look and feel.
     */
    public MLabNotifier() {
    
        try {
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		} catch (UnsupportedLookAndFeelException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
        
		/*
		 * Make sure the GUI is ready before proceeding.
		 */				
        SwingUtilities.invokeLater(new Runnable() {
        // Runs on the event dispatch thread: settings are loaded first because createAndShowGUI
        // reads them, and the scheduler thread is started only after the tray icon and menu items
        // exist.
        public void run() {
        	userProperties = loadUserProperties();                        	
        	createAndShowGUI();         		
       	
			new Thread(new Runnable() {
    		public void run() {
    			// Each pass either checks whether a reminder is due and sleeps two seconds, or
    			// performs one blink step and sleeps 800 ms, so the thread polls until the process
    			// exits.
    			while (true) {
	   				   
    				try {
    					                    					
    					// Pausing is only checked at the top of a pass, so a pass already under
    					// way finishes before the thread blocks here.
    					while (pausedScheduler == true) {
    						
    						// sleep for 2000 ms or 2 seconds    
    						long numMillisecondsToSleep = 2 * 1000;
    						Thread.sleep(numMillisecondsToSleep);

    					}

    					if (reminder == false) {
    						
    						String datetime = "";
    						int yearM, monthM, dayM, hourM, minuteM, secondM;  
	
    						
    				        Calendar calLastMeasurement = Calendar.getInstance();
    				        Calendar calNow = Calendar.getInstance();
    				    
    				        // loadUserProperties always sets both keys, so the interval check is
    				        // the normal path and the else branch sets the reminder only when they
    				        // are absent.
    				        if ( (userProperties.containsKey("user_setting.measurement_tool")) && (userProperties.containsKey("user_setting.measurements_frequency")) ) {
    				        	
    				        	if (userProperties.getProperty("user_setting.measurement_tool").equals("spebs")) {
    				        		datetime = userProperties.getProperty("last_spebs_tool_invocation_on");
    				        		
    				        		// A timestamp from now() is exactly 19 characters long;
    				        		// anything else, such as the blank default written when no
    				        		// measurement was ever recorded, falls to the else branch.
    				        		if (datetime.length() == 19) { 
    				        					        			
    					    			// Fixed positions match the format pattern: year at 0 to
    					    			// 4, month at 5 to 7, day at 8 to 10, hour at 11 to 13,
    					    			// minute at 14 to 16, second at 17 to 19.
    					    			yearM = new Integer(datetime.substring(0,4));
    					    			monthM = new Integer(datetime.substring(5,7));
    					    			dayM = new Integer(datetime.substring(8,10));
    					    			hourM = new Integer(datetime.substring(11,13));
    					    			minuteM = new Integer(datetime.substring(14,16));
    					    			secondM = new Integer(datetime.substring(17,19));
	   		        	
	   		        			
    					    			// Calendar months count from zero, so the parsed month is
    					    			// reduced by one before it is stored.
    					    			calLastMeasurement.set(yearM, monthM-1, dayM, hourM, minuteM, secondM);
    							
    					    			
    				        		} 
    				        		else {
    				        			
        					    		// A date in the year 2000 lies far enough in the past that
        					    		// any configured interval has already elapsed, so a tool
        					    		// that has never been used gets a reminder on the first
        					    		// check.
        					    		calLastMeasurement.set(2000, 1, 1, 0, 0, 0);   				        			
    				        			
    				        		}
    				        						    			
    				        	}
    				        	
    				        	if (userProperties.getProperty("user_setting.measurement_tool").equals("mlab")) {
    				        		datetime = userProperties.getProperty("last_mlab_tool_invocation_on");
    				        		
    				        		if (datetime.length() == 19) {
	    				        			
    				        			yearM = new Integer(datetime.substring(0,4));
    				        			monthM = new Integer(datetime.substring(5,7));
    				        			dayM = new Integer(datetime.substring(8,10));
    				        			hourM = new Integer(datetime.substring(11,13));
    				        			minuteM = new Integer(datetime.substring(14,16));
    				        			secondM = new Integer(datetime.substring(17,19));
	   		        			
    				        			calLastMeasurement.set(yearM, monthM-1, dayM, hourM, minuteM, secondM);   				        			
	    				        		
    				        		}
    				        		else {	 
	    				        			
	        					    	calLastMeasurement.set(2000, 1, 1, 0, 0, 0); 				        								        						        			
    				        			
    				        		}	 				        		
									
    				        	}
    				        	

    				        	// Both calendars come from Calendar.getInstance(), and the one for
    				        	// the last measurement has its fields overwritten only when a
    				        	// stored time is present, so a tool value other than the two
    				        	// handled ones leaves both near the current time and keeps the
    				        	// difference near zero.
    				        	long millisecondsM = calLastMeasurement.getTimeInMillis();
    				        	long millisecondsN = calNow.getTimeInMillis();   				        	
    				     
    				        	long diff = millisecondsN - millisecondsM;
    				        	
    				        	long diffSeconds = diff / 1000;
    				        	// Only the minute difference is used in the comparison below;
    				        	// integer division truncates, so 90 seconds counts as 1 minute.
    				        	long diffMinutes = diff / (60 * 1000);
    				        	long diffHours = diff / (60 * 60 * 1000);
    				        	long diffDays = diff / (24 * 60 * 60 * 1000);


    				        	// The frequency is always present after loadUserProperties; the
    				        	// quarterly fallback matters only if the key is missing.
    				        	String frequency = userProperties.getProperty("user_setting.measurements_frequency","quarterly");
    				        	

    				        	// a random number of extra minutes disperses the reminders
    				        	int rTime = 12 + new Random().nextInt(24);


    				        	long diffUserSelected = 0;
    				        	
    				        	if (frequency.equals("daily")) {
    				        		// Thresholds are in minutes and sit below the nominal period
    				        		// plus a random extra of 12 to 35 minutes; for example, daily
    				        		// with an extra of 20 gives 22 × 60 + 20 = 1340 minutes, and
    				        		// weekly with an extra of 20 gives 5 × 24 × 60 + 20 = 7220
    				        		// minutes.
    				        		diffUserSelected = 22 * 60 + rTime;
    				        	} else if (frequency.equals("weekly")) {
    				        		diffUserSelected = 5 * 24 * 60 + rTime;
    				        	} else if (frequency.equals("biweekly")) {
    				        		diffUserSelected = 13 * 24 * 60 + rTime;
    				        	} else if (frequency.equals("monthly")) {
    				        		diffUserSelected = 28 * 24 * 60 + rTime;
    				        	} else if (frequency.equals("quarterly")) {
    				        		// A frequency string that matches none of these leaves the
    				        		// threshold at 0, so any positive elapsed time triggers a
    				        		// reminder.
    				        		diffUserSelected = 87 * 24 * 60 + rTime;
    				        	}


    				        	// The pause flag is tested again because the user can pause from
    				        	// the menu while this pass is computing.
    				        	if ( (pausedScheduler == false) && (diffMinutes > diffUserSelected) ) {										
    				        		reminder = true;
    				        	}
    				        	
    				        }
    				        else {
    				        	
    				        	//No settings available yet, so show the reminder
    				        	if (!reminder) {
    				        		reminder = true;
    				        	}
    				        		
    				        }												
							
							// sleep for 2000 ms or 2 seconds    
							long numMillisecondsToSleep = 2 * 1000;
							// The two-second sleep sets how often the interval is rechecked, so a
							// due reminder appears within roughly two seconds.
							Thread.sleep(numMillisecondsToSleep);

    						
    					} else {  /* reminder == true */

    						
    		    			// The tooltip and the enabled skip item are set again on every blink
    		    			// step, so they stay in place even after a language change rebuilds
    		    			// the menu.
    		    			trayIcon.setToolTip("Reminder: Please 'Measure Now' your broadband connection.");											
							
    						skipMeasurementItem.setEnabled(true);
							
	    					// Alternates between the red icon and the normal icon every 800 ms, so
	    					// one full blink takes 1.6 seconds; the normal icon matches the
	    					// current pause state.
	    					if (redLogo == false) {
	    						changeIcon("red");
	    						redLogo = true;
	    					} else {
	    						if (pausedScheduler == true) {	    						
	    							changeIcon("paused");
	    						} else {
	    							changeIcon("active");
	    						}								
	    						redLogo = false;
	    					}
							
							// sleep for 800 ms or 0.8 seconds    
							long numMillisecondsToSleep = 800;
							Thread.sleep(numMillisecondsToSleep);
    				
						} //end of else
						
    				    
    				    }
    				    catch (InterruptedException ex) {}
    				    
    			      
	    		    } //end of while 
    			
	    		} //end of public void run()
    		    }).start();

        } // end of run()	
      
    	}); // end of Runnable()
    
  	}

    
    /**
     * Create the GUI and show it. For thread safety,
     * this method should be invoked from the
     * event dispatch thread.
     */	
	  private void createAndShowGUI() {
		
      	//Check the SystemTray support
	  	if (!SystemTray.isSupported()) {
	  		// Without tray support the method returns before any menu item or tray icon is
	  		// created.
	  		System.out.println(bundle.getString("error_system_tray_not_supported"));
	  		return;
	  	}
        
      	// The bundle name is built from the saved settings; country GR with language el loads
      	// mlab/notifier/GR_el, country US with language en loads mlab/notifier/US_en.
      	if ((userProperties.containsKey("user_setting.country")) && (userProperties.containsKey("user_setting.language"))) {      		      	
	    	    	
	    	String countryCode = userProperties.getProperty("user_setting.country");
	    	String languageCode = userProperties.getProperty("user_setting.language");
	    	bundle = ResourceBundle.getBundle("mlab/notifier/" + countryCode + "_" + languageCode);

	    	// The spebs tool has two pages and the Greek one is chosen only for country GR with
	    	// language el; for the mlab tool the page set earlier is kept.
	    	if (userProperties.getProperty("user_setting.measurement_tool").equals("spebs")) {
	    		if ( (userProperties.getProperty("user_setting.country").equals("GR")) && (userProperties.getProperty("user_setting.language").equals("el")) ) {
	    			measurementToolURL = measurementToolURL_SPEBS_GR;		    			
		    	} else {    		
		    		measurementToolURL = measurementToolURL_SPEBS;    			
		    	}				    		
	    	}	
	    	
      	}
      	
		// Each call builds a new popup and a new tray icon, which is how the language handlers
		// redraw every label in the new language.
		popup = new PopupMenu();

		//Load an image
		trayIcon = new TrayIcon(createImage("images/mlab_logo_active.png", "tray icon"));

		//Scale the image to fit the tray area
		trayIcon.setImageAutoSize(true);
		
		trayIcon.setToolTip("M-Lab Notifier");
		
		//Obtain the System Tray instance
		SystemTray tray = SystemTray.getSystemTray();

		//Define some menuitems
		MenuItem aboutItem = new MenuItem(bundle.getString("menu_about"));

		MenuItem measureNowItem = new MenuItem(bundle.getString("menu_measure_now"));
		skipMeasurementItem = new MenuItem(bundle.getString("menu_skip_measurement"));

		popupMeasurementToolsItem = new PopupMenu(bundle.getString("menu_measurement_tools"));
		popupMeasurementFrequencyItem = new PopupMenu(bundle.getString("menu_measurement_frequency"));

		pauseMeasurementsItem = new MenuItem(bundle.getString("menu_pause_measurements"));
		resumeMeasurementsItem = new MenuItem(bundle.getString("menu_resume_measurements"));
		
		pauseSchedulerItem = new MenuItem(bundle.getString("menu_pause"));
		resumeSchedulerItem = new MenuItem(bundle.getString("menu_resume"));

		MenuItem personalizedStatsItem = new MenuItem(bundle.getString("menu_personalized_stats"));
		

		Menu languageMenu = new Menu(bundle.getString("menu_language"));
		MenuItem languageEnglishItem = new MenuItem("English");
		MenuItem languageGreekItem = new MenuItem("Ελληνικά");
			
		MenuItem exitItem = new MenuItem(bundle.getString("menu_exit"));

    	MenuItem mlabItem = new MenuItem(bundle.getString("menu_tool_mlab"));
    	MenuItem spebsItem = new MenuItem(bundle.getString("menu_tool_spebs"));
    	
        // The bold font marks the current choice in each submenu; the click handlers later move
        // the bold font to the newly chosen item.
        if (userProperties.containsKey("user_setting.measurement_tool")) {
        	
        	if (userProperties.getProperty("user_setting.measurement_tool").equals("mlab")) {
	        	Font font = new Font("Arial" , Font.BOLD, 12);
	        	mlabItem.setFont(font);
	        }
	        if (userProperties.getProperty("user_setting.measurement_tool").equals("spebs")) {
	        	Font font = new Font("Arial" , Font.BOLD, 12);
	        	spebsItem.setFont(font);
	        }
        }	
        popupMeasurementToolsItem.add(mlabItem);
        popupMeasurementToolsItem.add(spebsItem);
		
        MenuItem everyDayItem = new MenuItem(bundle.getString("menu_frequency_daily"));
        MenuItem everyWeekItem = new MenuItem(bundle.getString("menu_frequency_weekly"));
        MenuItem everyOtherWeekItem = new MenuItem(bundle.getString("menu_frequency_biweekly"));
        MenuItem everyMonthItem = new MenuItem(bundle.getString("menu_frequency_monthly"));
        MenuItem everyQuarterItem = new MenuItem(bundle.getString("menu_frequency_quarterly"));        

        if (userProperties.containsKey("user_setting.measurements_frequency")) {        	
        	if (userProperties.getProperty("user_setting.measurements_frequency").equals("daily")) {
        		Font font = new Font("Arial" , Font.BOLD, 12);
        		everyDayItem.setFont(font);
	        }
	        if (userProperties.getProperty("user_setting.measurements_frequency").equals("weekly")) {
	        	Font font = new Font("Arial" , Font.BOLD, 12);
	        	everyWeekItem.setFont(font);
	        }
	        if (userProperties.getProperty("user_setting.measurements_frequency").equals("biweekly")) {
	        	Font font = new Font("Arial" , Font.BOLD, 12);
	        	everyOtherWeekItem.setFont(font);
	        }
	        if (userProperties.getProperty("user_setting.measurements_frequency").equals("monthly")) {
	        	Font font = new Font("Arial" , Font.BOLD, 12);
	        	everyMonthItem.setFont(font);
	        }
	        if (userProperties.getProperty("user_setting.measurements_frequency").equals("quarterly")) {
	        	Font font = new Font("Arial" , Font.BOLD, 12);
	        	everyQuarterItem.setFont(font);
	        }
        }	
        popupMeasurementFrequencyItem.add(everyDayItem);
        popupMeasurementFrequencyItem.add(everyWeekItem);
        popupMeasurementFrequencyItem.add(everyOtherWeekItem);
        popupMeasurementFrequencyItem.add(everyMonthItem);
        popupMeasurementFrequencyItem.add(everyQuarterItem);
        
        
        popup.add(measureNowItem);
      
        // The skip item is usable only while a reminder is pending; if the menu is rebuilt during
        // a reminder it stays enabled.
        if (reminder == false) {
        	skipMeasurementItem.setEnabled(false);
        }      
        popup.add(skipMeasurementItem);

        popup.addSeparator();
        
        popup.add(popupMeasurementToolsItem);
        popup.add(popupMeasurementFrequencyItem);

        popup.add(languageMenu);
        languageMenu.add(languageEnglishItem);
        languageMenu.add(languageGreekItem);
        if ((userProperties.containsKey("user_setting.country")) && (userProperties.containsKey("user_setting.language"))) {
        	if ( (userProperties.getProperty("user_setting.country").equals("GR")) && (userProperties.getProperty("user_setting.language").equals("el")) ) {
        		Font font = new Font("Arial" , Font.BOLD, 12);
        		languageGreekItem.setFont(font);
        	}
        	if ( (userProperties.getProperty("user_setting.country").equals("US")) && (userProperties.getProperty("user_setting.language").equals("en")) ) {
        		Font font = new Font("Arial" , Font.BOLD, 12);
        		languageEnglishItem.setFont(font);
        	}
		}
        
        // The position of the pause item matters: counting from zero, the items before it are
        // measure now, skip, separator, tools, frequency, language and separator, which puts it at
        // index 7, the index the pause and resume handlers use to swap items in place.
        popup.addSeparator();
        popup.add(pauseSchedulerItem);        
        
        popup.addSeparator();
        popup.add(aboutItem);
        popup.addSeparator();

        popup.add(exitItem);
        
        //Add popup menu to tray icon
        trayIcon.setPopupMenu(popup);
      
        //Add tray icon into the system tray
        try {
          // If the icon cannot be added, the method returns before any listener is attached, so
          // the menu items do nothing.
          tray.add(trayIcon);
        } catch (AWTException e) {
          System.out.println(bundle.getString("error_tray_icon_could_not_be_added"));
          return;
        }

        // The icon's own action event is handled with an empty body, so only the popup menu does
        // anything.
        trayIcon.addActionListener(new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            public void actionPerformed(ActionEvent e) {
              
            }
          });
        
        aboutItem.addActionListener(new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            public void actionPerformed(ActionEvent e) {
    	        
    			URL imageURL = MLabNotifier.class.getResource("images/mlab_scheduler_logo.png");

    			// These lookups rely on loadUserProperties storing both timestamps, blank when
    			// never set; a blank value shows the never-invoked text instead.
    			String lastMLABToolInvokedOn = userProperties.getProperty("last_mlab_tool_invocation_on");
    			String lastSPEBSToolInvokedOn = userProperties.getProperty("last_spebs_tool_invocation_on");
    			
    			String dialogBoxText = bundle.getString("about_version") + "\n" +
						   bundle.getString("about_copyright") + "\n\n" + 
						   bundle.getString("about_developed_by") + "\n" +
						   bundle.getString("about_ntua") + "\n\n" +
						   bundle.getString("about_new_america_foundation") + "\n" +
						   bundle.getString("about_new_america_foundation_2") + "\n" +
						   bundle.getString("about_new_america_foundation_3") + "\n\n" +
						   bundle.getString("about_mlab_last_invoked") + " " + ((lastMLABToolInvokedOn.length() > 0) ? lastMLABToolInvokedOn : bundle.getString("about_never_invoked")) + "\n" + 
						   bundle.getString("about_spebs_last_invoked") + " " + ((lastSPEBSToolInvokedOn.length() > 0) ? lastSPEBSToolInvokedOn : bundle.getString("about_never_invoked"));
    			
				JOptionPane.showMessageDialog(null, 
										   dialogBoxText,
									       bundle.getString("about_title"),
									       JOptionPane.INFORMATION_MESSAGE, new ImageIcon(imageURL));

              
            }
          });

        personalizedStatsItem.addActionListener(new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            public void actionPerformed(ActionEvent e) {
            	// The personalized statistics page opens only while the spebs tool is selected;
            	// with any other tool the click does nothing.
            	if (userProperties.getProperty("user_setting.measurement_tool").equals("spebs")) {
            		BareBonesBrowserLaunch.openURL(personalizedStatsURL);
            	}
            }
          });

        languageEnglishItem.addActionListener(new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            public void actionPerformed(ActionEvent e) {
            	// The settings are changed before the rebuild because createAndShowGUI picks its
            	// bundle from them again.
            	userProperties.setProperty("user_setting.country", "US");
            	userProperties.setProperty("user_setting.language", "en");
		    	bundle = ResourceBundle.getBundle("mlab/notifier/US_en");        

    			// The old icon is removed first; otherwise the rebuild would add a second icon
    			// next to it.
    			tray.remove(trayIcon);
            	createAndShowGUI(); 

            }
          });

        languageGreekItem.addActionListener(new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            public void actionPerformed(ActionEvent e) {
            	userProperties.setProperty("user_setting.country", "GR");
            	userProperties.setProperty("user_setting.language", "el");            	
		    	bundle = ResourceBundle.getBundle("mlab/notifier/GR_el");        
    			
    			tray.remove(trayIcon);
            	createAndShowGUI(); 
            	
            }
          });

        everyDayItem.addActionListener(new ActionListener() {
            /**
             * Invoked when an action occurs.
             */
            public void actionPerformed(ActionEvent e) {
            	// Each frequency handler only stores the new value and moves the bold font; the
            	// scheduler thread reads the value on its next pass, so the new interval takes
            	// effect within about two seconds.
            	userProperties.setProperty("user_setting.measurements_frequency", "daily");            	
        		Font font = new Font("Arial" , Font.BOLD, 12);
        		everyDayItem.setFont(font);
        		font = new Font("Arial" , Font.PLAIN, 12);
        		everyWeekItem.setFont(font);
        		everyOtherWeekItem.setFont(font);
        		everyMonthItem.setFont(font);
        		everyQuarterItem.setFont(font);
            }
          });
        
          everyWeekItem.addActionListener(new ActionListener() {
              /**
               * Invoked when an action occurs.
               */
              public void actionPerformed(ActionEvent e) {
            	userProperties.setProperty("user_setting.measurements_frequency", "weekly");            	
        		Font font = new Font("Arial" , Font.PLAIN, 12);
        		everyDayItem.setFont(font);
        		font = new Font("Arial" , Font.BOLD, 12);
        		everyWeekItem.setFont(font);
        		font = new Font("Arial" , Font.PLAIN, 12);
        		everyOtherWeekItem.setFont(font);
        		everyMonthItem.setFont(font);
        		everyQuarterItem.setFont(font);
              }
            });
          
          everyOtherWeekItem.addActionListener(new ActionListener() {
              /**
               * Invoked when an action occurs.
               */
              public void actionPerformed(ActionEvent e) {
              	userProperties.setProperty("user_setting.measurements_frequency", "biweekly");            	            	
        		Font font = new Font("Arial" , Font.PLAIN, 12);
        		everyDayItem.setFont(font);
        		everyWeekItem.setFont(font);
        		font = new Font("Arial" , Font.BOLD, 12);
        		everyOtherWeekItem.setFont(font);
        		font = new Font("Arial" , Font.PLAIN, 12);
        		everyMonthItem.setFont(font);
        		everyQuarterItem.setFont(font);
              }
          });
          
          everyMonthItem.addActionListener(new ActionListener() {
              /**
               * Invoked when an action occurs.
               */
              public void actionPerformed(ActionEvent e) {
              	userProperties.setProperty("user_setting.measurements_frequency", "monthly");            	            	
        		Font font = new Font("Arial" , Font.PLAIN, 12);
        		everyDayItem.setFont(font);
        		everyWeekItem.setFont(font);
        		everyOtherWeekItem.setFont(font);
        		font = new Font("Arial" , Font.BOLD, 12);
        		everyMonthItem.setFont(font);
        		font = new Font("Arial" , Font.PLAIN, 12);
        		everyQuarterItem.setFont(font);
              }
          });
          
          everyQuarterItem.addActionListener(new ActionListener() {
              /**
               * Invoked when an action occurs.
               */
              public void actionPerformed(ActionEvent e) {
              	userProperties.setProperty("user_setting.measurements_frequency", "quarterly");            	            	
        		Font font = new Font("Arial" , Font.PLAIN, 12);
        		everyDayItem.setFont(font);
        		everyWeekItem.setFont(font);
        		everyOtherWeekItem.setFont(font);
        		everyMonthItem.setFont(font);
        		font = new Font("Arial" , Font.BOLD, 12);
        		everyQuarterItem.setFont(font);
              }
          });
                    
          mlabItem.addActionListener(new ActionListener() {
              /**
               * Invoked when an action occurs.
               */
              public void actionPerformed(ActionEvent e) {
            	  userProperties.setProperty("user_setting.measurement_tool", "mlab");
            	  // Selecting a tool changes the page measure now opens and which timestamp the
            	  // scheduler compares, since each tool keeps its own last-invocation time.
            	  measurementToolURL = measurementToolURL_MLAB;
            	  Font font = new Font("Arial" , Font.BOLD, 12);
            	  mlabItem.setFont(font);
            	  font = new Font("Arial" , Font.PLAIN, 12);
            	  spebsItem.setFont(font);
              }
          });
          
          spebsItem.addActionListener(new ActionListener() {
              /**
               * Invoked when an action occurs.
               */
              public void actionPerformed(ActionEvent e) {
            	  userProperties.setProperty("user_setting.measurement_tool", "spebs");
            	              		
	    		// Uses the same language rule as the startup code, so the Greek page is picked
	    		// only for country GR with language el.
	    		if ( (userProperties.getProperty("user_setting.country").equals("GR")) && (userProperties.getProperty("user_setting.language").equals("el")) ) {
	    			measurementToolURL = measurementToolURL_SPEBS_GR;		    			
		    	} else {    		
		    		measurementToolURL = measurementToolURL_SPEBS;    			
		    	}
            	
        	  Font font = new Font("Arial" , Font.BOLD, 12);
        	  spebsItem.setFont(font);
        	  font = new Font("Arial" , Font.PLAIN, 12);
        	  mlabItem.setFont(font);
              }
          });
                    
          measureNowItem.addActionListener(new ActionListener() {
              /**
               * Invoked when an action occurs.
               */
              public void actionPerformed(ActionEvent e) {
                
            	// The browser is opened before the timestamp is recorded, and the time stored for
            	// the current tool restarts its interval even if the page never finishes loading.
            	BareBonesBrowserLaunch.openURL(measurementToolURL);

  				if (userProperties.containsKey("user_setting.measurement_tool")) {	  			
  					if (userProperties.getProperty("user_setting.measurement_tool").equals("spebs")) {
  						userProperties.setProperty("last_spebs_tool_invocation_on",  now());
  					}
  					if (userProperties.getProperty("user_setting.measurement_tool").equals("mlab")) {
  						userProperties.setProperty("last_mlab_tool_invocation_on",  now());
  					}
  				}
                
                // The reminder is cleared only if one is pending; the icon then returns to the
                // paused or active look so it does not stay red from the last blink.
                if (reminder == true) {
                	
	                trayIcon.setToolTip(bundle.getString("tooltip_mlab_notifier"));
					
					reminder = false;
					redLogo = false;
					
					if (pausedScheduler == true) {
						changeIcon("paused");
					} else {
						changeIcon("active");
					}
					
                }
                	                
              }
            });
          
          skipMeasurementItem.addActionListener(new ActionListener() {
              /**
               * Invoked when an action occurs.
               */
              public void actionPerformed(ActionEvent e) {
                
                  
                // Skipping writes the current time as if a measurement had been made, so the next
                // reminder is one full interval away, then disables itself until the scheduler
                // sets the reminder again.
                if (reminder == true) {
                		                	
  					if (userProperties.containsKey("user_setting.measurement_tool")) {	  			
  						if (userProperties.getProperty("user_setting.measurement_tool").equals("spebs")) {
  							userProperties.setProperty("last_spebs_tool_invocation_on", now());
  						}
  						if (userProperties.getProperty("user_setting.measurement_tool").equals("mlab")) {
  							userProperties.setProperty("last_mlab_tool_invocation_on",  now());
  						}
  					}  					

  					trayIcon.setToolTip(bundle.getString("tooltip_mlab_notifier"));
  					skipMeasurementItem.setEnabled(false);					
  					reminder = false;
					redLogo = false;
										
					if (pausedScheduler == true) {
						changeIcon("paused");
					} else {
						changeIcon("active");
					}
					
                }
                
                
              }
            });

          pauseMeasurementsItem.addActionListener(new ActionListener() {
              /**
               * Invoked when an action occurs.
               */
              public void actionPerformed(ActionEvent e) {
            	  
            	  pausedMeasurements = true;
            	  
            	  popup.remove(pauseMeasurementsItem);
            	  // Index 7 is the slot the pause or resume item occupies in the menu built by
            	  // createAndShowGUI, so removing one and inserting the other keeps the item in
            	  // the same place.
            	  popup.insert(resumeMeasurementsItem, 7);
            	  
            	 
              }
          });

          pauseSchedulerItem.addActionListener(new ActionListener() {
              /**
               * Invoked when an action occurs.
               */
              public void actionPerformed(ActionEvent e) {
            	  
            	  // Setting the flag makes the scheduler thread block on its next pass; the paused
            	  // icon is set here because the blinking stops once the thread blocks.
            	  pausedScheduler = true;
            	  
            	  popup.remove(pauseSchedulerItem);
            	  popup.insert(resumeSchedulerItem, 7);
            	  
            	  trayIcon.setImage(createImage("images/mlab_logo_paused.png", "tray icon"));
            	  
            	 
              }
          });
                             
          
          resumeMeasurementsItem.addActionListener(new ActionListener() {
              /**
               * Invoked when an action occurs.
               */
              public void actionPerformed(ActionEvent e) {
            	  
            	  pausedMeasurements = false;  
            	  
            	  popup.remove(resumeMeasurementsItem);
            	  popup.insert(pauseMeasurementsItem, 7);
            		
            	
              }
          });
                             
          
          resumeSchedulerItem.addActionListener(new ActionListener() {
              /**
               * Invoked when an action occurs.
               */
              public void actionPerformed(ActionEvent e) {
            	  
            	  // Clearing the flag lets the scheduler thread leave its sleep loop within two
            	  // seconds and resume checking or blinking.
            	  pausedScheduler = false;  
            	 
            	  popup.remove(resumeSchedulerItem);
            	  popup.insert(pauseSchedulerItem, 7);

            	  trayIcon.setImage(createImage("images/mlab_logo_active.png", "tray icon"));
            	  
              }
          });
          
          exitItem.addActionListener(new ActionListener() {
              /**
               * Invoked when an action occurs.
               */
              public void actionPerformed(ActionEvent e) {
                
            	  // Settings are saved only here, so frequency, tool, language and timestamp
            	  // changes made since startup are lost if the process ends any other way.
            	  saveUserProperties(userProperties);    
            	  tray.remove(trayIcon);
            	  System.exit(0);
                
              }
          });          
	  }


	  
	  
	  public static String now() {
		    Calendar cal = Calendar.getInstance();
		    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		    // The result uses DATE_FORMAT_NOW in local time, exactly the 19-character layout the
		    // scheduler parses.
		    return sdf.format(cal.getTime());
	  }    
	  
	  
      /**
       * Change the tray icon
       */

	  private synchronized void changeIcon(String state) {
		  // Synchronized on the instance because both the scheduler thread and the menu handlers
		  // call it; a state other than active, paused or red leaves the icon unchanged.
		  if (state.equals("active")) {
		  	  trayIcon.setImage(createImage("images/mlab_logo_active.png", "tray icon"));
		  } else if (state.equals("paused")) {
	   		  trayIcon.setImage(createImage("images/mlab_logo_paused.png", "tray icon"));		  
	   	  } else if (state.equals("red")) {
		  	  trayIcon.setImage(createImage("images/mlab_logo_red_all.png", "tray icon"));		  
		  }
	  }
	  	  
	  
	  /**
	   *  Creates an image
	   */
	  protected Image createImage(String status) {

		    // Draws the given text in blue, 20-point Arial, at x 10 and baseline y 25 on a
		    // transparent 32 by 32 image, then scales it to the same size.
		    int width = 32;
		    int height = 32;

		    // create an image
		    BufferedImage bufImage = new BufferedImage(width, height,
		        BufferedImage.TYPE_INT_ARGB);

		    // get Graphics from the image
		    Graphics graphics = bufImage.getGraphics();

		    // draw
		    graphics.setColor(Color.blue);
		    graphics.setFont(new Font("Arial", Font.PLAIN, 20));
		    graphics.drawString(status, 10, 25);

		    // convert to AWT Image and return
	        Image scaledImage = bufImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
	         
		    return new ImageIcon(scaledImage).getImage();
	  }



	  /** 
	   * Returns an Image, or null if the path was invalid. 
	   */
	  protected Image createImage(String path, String description) {
	    
		// The path is resolved relative to this class's package on the classpath; a missing
		// resource prints an error from the current bundle and returns null.
		URL imageURL = MLabNotifier.class.getResource(path);
	    
	    if (imageURL == null) {
	      System.err.println(bundle.getString("error_resource_not_found") + path);
	      return null;
	    } else {
	      return (new ImageIcon(imageURL, description)).getImage();
	    }
	  }
	  
	
     
	@SuppressWarnings("unused")
	private Properties loadUserProperties() {
		 
		Properties properties = new Properties();


        try {
	
    		// Both services exist only under Java Web Start; outside it the lookup throws, the
    		// fields become null, the stored-settings read is skipped and the defaults below
    		// supply every value.
    		ps = (PersistenceService) ServiceManager.lookup("javax.jnlp.PersistenceService");
    		bs = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");	
    		
		} 
		catch (UnavailableServiceException e) {
     		ps = null;
     		bs = null;
		}
	        	      
	    if ((ps != null) && (bs != null)) {
	      	try {
 
		    	URL codebase = bs.getCodeBase();		    		 	
		    	// The stored settings live in a persistence entry named perstest, resolved against
		    	// the application's codebase; saveUserProperties writes to the same name.
		    	URL url = new URL(codebase.toString() + "perstest");
		    	
		        fc = ps.get(url);
		        // Any exception while opening or reading the entry is printed and caught, so a
		        // missing or unreadable entry leaves the map empty and the defaults fill it.
		        if ((fc != null) && (fc.canRead())) {              
		                	
		        	InputStream input = fc.getInputStream();                 

		        	//Read the input stream of data
		        	properties.load(input);

		        }               
	  	  	} catch (Exception e) {
		        /* Missing values are filled with defaults below */
	      		e.printStackTrace();
	      	}
	    }
		
		
		//Detect user's default language and default country
		String systemLanguage = System.getProperty("user.language");
		String systemCountry = System.getProperty("user.country");

			
		
		// Each default is written only when the key is absent, so stored values always take
		// precedence over the system locale and fixed defaults.
		if (! properties.containsKey("user_setting.country")) {
			
			// Only a Greek system country or language changes a default; any other or missing
			// system value gives US and en.
			if ((systemCountry != null) && (systemCountry.equals("GR"))) {   
				// e.g. GREEK
				properties.setProperty("user_setting.country", "GR");
			} else {
				// e.g. "US-en", "GB-en", etc.
				properties.setProperty("user_setting.country", "US");
			}
		}
				
		if (! properties.containsKey("user_setting.language")) {
			
			if ((systemLanguage != null) && (systemLanguage.equals("el"))) {   
				// GREEK
				properties.setProperty("user_setting.language", "el");
			} else {
				properties.setProperty("user_setting.language", "en");
			}
		}

				
		if (properties.containsKey("user_setting.measurements_frequency") == false) {
			properties.setProperty("user_setting.measurements_frequency", "weekly");
		}

 		if (properties.containsKey("user_setting.measurement_tool") == false) {
 			properties.setProperty("user_setting.measurement_tool", "spebs");
 		}
		
		// The timestamps default to a blank string, which the scheduler treats as never measured
		// and the about box shows as never invoked.
		if (properties.containsKey("last_mlab_tool_invocation_on") == false) {
			properties.setProperty("last_mlab_tool_invocation_on", "");
		}

		if (properties.containsKey("last_spebs_tool_invocation_on") == false) {
			properties.setProperty("last_spebs_tool_invocation_on", "");
		}

		// The measure-now page is set here from the loaded settings, before createAndShowGUI runs,
		// so the mlab tool has its page even though createAndShowGUI sets only the spebs page.
		if (properties.getProperty("user_setting.measurement_tool").equals("mlab")) {
			measurementToolURL = measurementToolURL_MLAB;
		}
	
		if (properties.getProperty("user_setting.measurement_tool").equals("spebs")) {
			if ( (properties.getProperty("user_setting.country").equals("GR")) && (properties.getProperty("user_setting.language").equals("el")) ) {
				measurementToolURL = measurementToolURL_SPEBS_GR;		    			
	    	} else {    		
	    		measurementToolURL = measurementToolURL_SPEBS;    			
	    	}
		}
		
		return properties;
	  
        
    } // end of loadUserProperties()
	     
     
    
    private void saveUserProperties(Properties properties) {

    	// A null map is ignored, so nothing is written.
    	if (properties == null)
    		return;

		// Save user properties
	        
		try {	
				
    		ps = (PersistenceService) ServiceManager.lookup("javax.jnlp.PersistenceService");
    		bs = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");	
    		
		} 
		catch (UnavailableServiceException e) {
     		ps = null;
     		bs = null;
		}

		// Create the data file, if need be, and write the data to it
		if ((ps != null) && (bs != null)) {
			
		    try {
		        URL codebase = bs.getCodeBase();
		        URL url = new URL(codebase.toString() + "perstest");
		        
		        // Create the file, if needed
		        try { 
		        	// The entry is created with a maximum size of 4096 bytes; creation fails when
		        	// the entry already exists, and that exception is ignored so the write goes
		        	// ahead.
		        	ps.create(url, 4096); 
		        } catch (Exception ex) {
		        	/* Ignore exception if file exists */ 
		        }

		        fc = ps.get(url);
		        
		        // Write the data
		        if (fc.canWrite()) {
		        	                
			        // Passing true overwrites the entry from the start, so the stored text holds
			        // only the current map; the null argument writes no comment line.
			        OutputStream output = fc.getOutputStream(true);               

			        properties.store(output, null);
		            
		        }
		        
		    }
		    catch (Exception ex) {
		        // Any failure while writing is reported only as a message and the exit handler
		        // still quits, so unsaved settings are lost.
		        System.err.println(ex.getMessage());
		    }
		}

		
    }// end of saveUserProperties()	
    
  
}
