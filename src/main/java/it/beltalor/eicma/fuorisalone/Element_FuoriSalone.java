/*
 * Holds one event row and, on creation, turns its date text into a calendar and an "HH,mm" time
 * string.
 */
package it.beltalor.eicma.fuorisalone;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class Element_FuoriSalone {
	
	public int id;
	public int day;
	public String name;
	public String time;
	public GregorianCalendar date;
	
	public Element_FuoriSalone(int id, String name, String date, int day) {

		this.id 	= id;
		this.name 	= name;
		this.date	= getGregorianCalendar(date);
		this.time	= getTime(this.date);
		this.day 	= day;
	}
	
	public static GregorianCalendar getGregorianCalendar(String datetime){
		
		// With a null date, date stays null and time becomes "".
		if(datetime==null)return null;
		
		// Weekday and month names are parsed in the device's default locale.
		SimpleDateFormat sdfIT = new SimpleDateFormat("EEE dd MMM HH:mm");
		
		GregorianCalendar gcal = new GregorianCalendar();
		
		try {
			gcal.setTime(sdfIT.parse(datetime));
			
		} catch (Exception e) {
			
			// retry without the leading weekday
			datetime = datetime.substring(4);
			
			sdfIT = new SimpleDateFormat("dd MMM HH:mm");
			
			try{
				gcal.setTime(sdfIT.parse(datetime));
			}catch(Exception ex){
				// Null when neither pattern matches, and getTime then gives "".
				return null;
			}
		}
		
		return gcal;
	}
	
	private String getTime(GregorianCalendar cal){
		
		if(cal == null) return "";
		
		// Only hours and minutes are kept, e.g. 21:30 gives "21,30".
		SimpleDateFormat sdf = new SimpleDateFormat("HH,mm");
	
		String tm = "";
		
		try {
			tm = sdf.format(cal.getTime());
		} catch (Exception e) {}
			
		return tm;
	}	
}
