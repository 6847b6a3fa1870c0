package com.qualebex.utils;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Calc {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static String getChecksum(String text){

		byte checksum = 0;
		//skip up to 7 chars,
		//skip the last checksum 2bit hex char, and cr(i.e. dont CS the checksum and cr as it wouldn't make sense!)
		for (int i = 7; i < text.length()-2; i++ )
			checksum = (byte) (text.charAt(i) + checksum);
		String chksum = Integer.toHexString(checksum&0xFF).toUpperCase();
		if(chksum.length()==1)
			chksum="0"+chksum;
		return chksum;
	}

	public static String calcCSaddCR(String myString){
		byte checksum = 0;
		//skip the first char (!) so that CS = mod 256
		for (int i = 1; i < myString.length(); i++ )
			checksum = (byte) (myString.charAt(i) + checksum);

		String chkSum = Integer.toHexString(checksum&0xFF).toUpperCase();
		if(chkSum.length()==1)chkSum="0"+chkSum;

		return myString+chkSum+"\r";
	}

	public static boolean isReplyOK(String command, String reply) {
		//removes the '!' 
		String commandStart = command.replace("!", "").substring(0, 6);//gets the first 6 chars

		//removes \r\n if exists from imported reply; ignores if valid
		reply = reply.replaceAll("\r\n","").trim();
		boolean isOK = false;

		if(reply.startsWith(":") && reply.contains(commandStart)){
			//got a valid start
			String resultChecksum = ":";
			String checksum = "!";
			try{
				//get the last 2bytes of the incoming msg
				resultChecksum = reply.substring(reply.length()-2);
				//calculate the checksum
				checksum = appendLength(Calc.getChecksum(reply),2);
			}catch(Exception e){

			}
			if(resultChecksum.equals(checksum)){
				isOK=true;
			}

		}
		return isOK;
	}

	public static String addHex(String first, String second) {
		String result = null; 
		try{
			int add = Integer.parseInt(first,16)+Integer.parseInt(second,16);
			result = Integer.toHexString(add);
			if(result.length()<=3){//append 0 before msb
				while(result.length()<2){
					result = "0"+result;
				}
			}
		}
		catch(NumberFormatException e){
			e.printStackTrace();
			return result;
		}

		return result.toUpperCase();
	}

	public static double roundTwoDecimals(double d) {
		DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
		return Double.valueOf(twoDForm.format(d));
	}

	public static String getFlag1(String flagStr) {
		String value = null;
		try{
			String flag = flagStr.substring(0,2);
			int intVal = Integer.parseInt(flag,16);
			value = Integer.toBinaryString(intVal);
			if(value.length()<8){//append 0 before msb
				while(value.length()!=8)
					value = "0"+value;
			}
		}
		catch(NumberFormatException e){e.printStackTrace();}

		return value;
		//1st file
		//		11|1|1|0|1|1|0
		//		Environ Temp
		//		Not Used
		//		Not Used
		//		Altitude Compensation
		//		Humidity Compensation
		//		Incline
		//		Cable Re-exit = 1
		//		0 = normal 1  = reversed
	}

	public static String getFlag2(String flagStr) {
		String value = null;
		try{
			String flag = flagStr.substring(2,4);
			int intVal = Integer.parseInt(flag,16);
			value = Integer.toBinaryString(intVal);
			if(value.length()<8){//append 0 before msb
				while(value.length()!=8)
					value = "0"+value;
			}
		}
		catch(NumberFormatException e){e.printStackTrace();}

		return value;

		//2nd file
		//		0|1|0|1|1|1|0|0
		//		Vehicle AWD = 0  = 2WD 1 = 4WD
		//		PTO = 1
		//		Spare N/O Changeover input
		//		Spare N/O Changeover input
		//		Phased Braking
		//		Roller Start Delay Code
		//		Roller Start Delay Code
		//		Roller Start Delay Code

	}

	public static String getFlag3(String flagStr) {
		String value = null;
		try{
			String flag = flagStr.substring(4,6);
			int intVal = Integer.parseInt(flag,16);
			value = Integer.toBinaryString(intVal);
			if(value.length()<8){//append 0 before msb
				while(value.length()!=8)
					value = "0"+value;
			}
		}
		catch(NumberFormatException e){e.printStackTrace();}

		return value;
		//3rd file
		//		1|1|1|1|1|1|0|0
		//		Master Brake trace function Activate = 1
		//		Min Brake @ Detection = 1 Means switched on = PUSHED
		//		Brake @ Speed Measurement  =1 0 speed 1 idle
		//		Wet Brakes Simulation = 1 0 off 1 on
		//		Dry Brakes Simulation = 1 0 off 1 on
		//		Run Mode Enable On = 0 Off 1 On
		//		Signal Alignment = 1 0=normal 1=offset
		//		SpareNO2 no digitize = 1 DigitizeNot/Digitize}


	}

	public static String getFlag4(String flagStr) {
		String value = null;
		try{
			String flag = flagStr.substring(6,8);
			int intVal = Integer.parseInt(flag,16);
			value = Integer.toBinaryString(intVal);
			if(value.length()<8){//append 0 before msb
				while(value.length()!=8)
					value = "0"+value;
			}
		}
		catch(NumberFormatException e){e.printStackTrace();}

		return value;
		//4th byte 
		//		0|0|0|0|0|0|0|0
		//		Operator Input Select Code
		//		Operator Input Select Code={NO2, NO3, NO4=enable%end%rpms}
		//		pre-roller spare NO 2{Remote Start, resume, Retest Signal}
		//		PreRoller cable check=1
		//		CableTetherSpare input
		//		Extra Tach Pulses - 0: normal use tx to deduct 1 pulse per CCS 1: no compensation for spurious cccs
		//		Visible Cable Check alarm
		//		Interlock board

	}

	public static String getFlag5(String flagStr) {
		String value = null;
		try{
			String flag = flagStr.substring(8,10);
			int intVal = Integer.parseInt(flag,16);
			value = Integer.toBinaryString(intVal);
			if(value.length()<8){//append 0 before msb
				while(value.length()!=8)
					value = "0"+value;
			}
		}
		catch(NumberFormatException e){e.printStackTrace();}

		return value;
		//5th byte
		//	0|0|0|0|0|0|0|0
		//	Axle 1 Motor over Temp
		//	Axle 1 Motor over Temp 10|01|00|11 = 5|4|3|2|1v
		//	Axle 1 Motor over Temp
		//	message to S4k display board
		//	Axle 1 Motor Type - 4 = Single Speed 6 = Dual Gear
		//	Axle 2 Motor Type - 4 = Single Speed 6 = Dual Gear 
		//	Axle 3 Motor Type - 4 = Single Speed 6 = Dual Gear
		//	Axle 4 Motor Type - 4 = Single Speed 6 = Dual Gear
	}

	public static String getFlag6(String flagStr) {
		String value = null;
		try{
			String flag = flagStr.substring(10,12);
			int intVal = Integer.parseInt(flag,16);
			value = Integer.toBinaryString(intVal);
			if(value.length()<8){//append 0 before msb
				while(value.length()!=8)
					value = "0"+value;
			}
		}
		catch(NumberFormatException e){e.printStackTrace();}

		return value;
		//6th byte
		//0|0|0|0|0|0|0|0 
		//Control Spare 2, Remote Start
		//Control Spare 1, device specific                               Pro-Rider = Velocity ABS
		//0 = 60 Hz 1 = 50 Hz
		//ESC simulation      // prorider, BS3{0 = Software drop Off 1 = simulate}
		//Console Lockout 0 = no 1 = yes
		//Console Enable Switch 0 = no 1 = yes
		//Coastdown = 1 Disable
		//Low Load Detect
		//i.e. activate Prorider Fuction


	}

	public static String getFlag7(String flagStr) {
		String value = null;
		try{
			String flag = flagStr.substring(12,14);
			int intVal = Integer.parseInt(flag,16);
			value = Integer.toBinaryString(intVal);
			if(value.length()<8){//append 0 before msb
				while(value.length()!=8)
					value = "0"+value;
			}
		}
		catch(NumberFormatException e){e.printStackTrace();}

		return value;

		//7th byte
		//0|0|0|0|0|0|0|0        
		//0 = English, 1 = German
		//Valid engines for pulsing
		//Non-Overlap
		//Uses Pt100
		//Set at run mode & Remain On, Socket sense
		//Switch off when idle
		//Re-site Engine Cycle Valid


	}

	public static String getFlag8(String flagStr) {
		String value = null;
		try{
			String flag = flagStr.substring(14,16);
			int intVal = Integer.parseInt(flag,16);
			value = Integer.toBinaryString(intVal);
			if(value.length()<8){//append 0 before msb
				while(value.length()!=8)
					value = "0"+value;
			}
		}
		catch(NumberFormatException e){e.printStackTrace();}

		return value;

		//8th byte
		//1|1|0|0|0|0|0|0        
		//Two Thermistors
		//Arc Suppressor 
		//Green Light | Green Light
		//Flag1 - Use 1st flag35 value 
		//Flag2 - Use 2nd flag35 value 
		//Flag3 - Use 3rd flag35 val


	}

	/**
	 * Returns the formatted date
	 * @param dateStr the string to format
	 * @return the formatted date
	 * @throws Exception if the string cant be formatted
	 */
	public static String getDateTime(String dateStr) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = sdf.parse(dateStr);
		return sdf.format(date);
	}

	/**
	 * Returns the formatted date
	 * @param dateStr the string to format
	 * @return the formatted date
	 * @throws Exception if the string cant be formatted
	 */
	public static String getDateTime2(String dateStr) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yy HH:mm");
		Date date = sdf1.parse(dateStr);
		return sdf.format(date);
	}

	public static String getHash(String passwordToHash) throws Exception
	{
		MessageDigest md = MessageDigest.getInstance("SHA1");
		md.reset();
		byte[] buffer = passwordToHash.getBytes("UTF-8");
		md.update(buffer);
		byte[] digest = md.digest();

		String hexStr = "";
		for (int i = 0; i < digest.length; i++) {
			hexStr +=  Integer.toString( ( digest[i] & 0xff ) + 0x100, 16).substring( 1 );
		}
		return hexStr;
	}

	/**
	 * method that sorts a 2d array in alphabetical order
	 * @param data the data to sort
	 * @param col the column to sort by
	 * @return returns the now sorted array
	 */
	public static String[][] sort2DArray(String[][] data, int col){
		Arrays.sort(data, new Comparator<String[]>() {
			@Override
			public int compare(final String[]  entry1, final String[] entry2) {
				final String str1 = entry1[col];
				final String str2 = entry2[col];
				return str1.compareTo(str2);
			}
		});

		return data;
	}

	private static final Pattern VALID_EMAIL_ADDRESS_REGEX = 
			Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

	/**
	 * Regex to validate emails 
	 * @param emails
	 * @return true if valid
	 */
	public static boolean validateEmails(String emails)
	{	
		boolean isOK=true;
		//getting list
		String[] emailList = emails.split(",");

		for(int i=0;i<emailList.length;i++){
			Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailList[i].trim());
			isOK = matcher.find();
			if(!isOK)break;
		}			
		return isOK;
	}

	/**
	 * method used to validate the numbers
	 * @param phoneNumbers
	 * @return true if all is valid; false if not
	 */
	public static boolean validateMobileNumbers(String phoneNumbers) {
		boolean isOK = true;

		//getting list
		String[] phoneNumberList = phoneNumbers.split(",");
		for(int i=0;i<phoneNumberList.length;i++){
			String number = phoneNumberList[i].trim();

			//removing intl characters that may exits
			if(number.startsWith("+"))
				number = number.substring(1);

			//check the length of the number, at least 10 characters
			if(number.trim().length()<10){
				isOK = false;
				return isOK;
			}

			//making sure that the numbers are only digits
			for(int j=0;j<number.length();j++){
				try{
					Integer.parseInt(number.substring(j,j+1));
				}catch(Exception e){
					isOK=false;
					return isOK;
				}
			}

		}
		return isOK;
	}

	/**
	 * Regular expression used to determine if the string has any special characters like #>'" etc
	 * @param input The text to check for special characters
	 * @return true is special characters exist
	 */
	public static boolean isSpecialCharacter(String input){
		Pattern p = Pattern.compile("[^a-z0-9]", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(input);
		boolean isSpecial = m.find();
		return isSpecial;
	}

	/**
	 * Creates a random string from A->Z0->9a->z.
	 * @param length the length of the string to return
	 * @return a random but valid string
	 */
	public static String getRandomString(int length) {
		String text = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + 
				"0123456789" + "abcdefghijklmnopqrstuvwxyz";

		String password = "";
		int random;
		for (int i = 0; i < length; i++) {
			random = RANDOM.nextInt(text.length());
			password += text.substring(random, random+1);
		}	

		return password;
	}

	/**
	 * function used to determin what instrument was selected; default is C
	 * @param instrumentName
	 * @return String "C" - Simret 4000, "f" - Simret F2, "i" - Simret IC, "b" - brakesafe, "u" - micro brakesafe,"a"=TA03" 
	 */
	public static String getInstrumentType(String instrumentName){
		String type = "C";

		if(instrumentName.equals("Simret 4000")) type = "C";
		else if(instrumentName.equals("Simret F2")) type = "f";
		else if(instrumentName.equals("Simret IC")) type = "i";
		else if(instrumentName.equals("Brakesafe")) type = "b";
		else if(instrumentName.equals("Micro Brakesafe")) type = "u";
		else if(instrumentName.equals("TA03")) type = "a";
		return type;
	}

	/**
	 * function used to determin what instrument was selected; default is C
	 * @param instrumentName
	 * @return String "C" - Simret 4000, "f" - Simret F2, "i" - Simret IC, "b" - brakesafe, "u" - micro brakesafe,"a"=TA03" 
	 */
	public static String getInstrumentPrefix(String instrumentName){
		String prefix = "C";

		if(instrumentName.equals("Simret 4000")) prefix = "C";
		else if(instrumentName.equals("Simret F2")) prefix = "f";
		else if(instrumentName.equals("Simret IC")) prefix = "i";
		else if(instrumentName.equals("Brakesafe")) prefix = "b";
		else if(instrumentName.equals("Micro Brakesafe")) prefix = "u";
		else if(instrumentName.equals("TA03")) prefix = "a";
		return prefix;
	}

	public static String appendLength(String text, int length) {
		String result = text;
		if(result.length()<length){//append 0 before msb
			while(result.length()!=length)
				result = "0"+result;
		}else if(result.length()>length){
			result = result.substring(0,length);
		}

		return result;
	}

	public static String appendLength(int value, int len) {
		String result = Integer.toString(value);
		while(result.length()<len){
			result = "0"+result;
		}
		return result;
	}
	
	public static String binToHex(String binaryStr){
		int i = Integer.parseInt(binaryStr, 2);
		String hexString = Integer.toHexString(i);
		return hexString.toUpperCase();
	}
	
	public static int hexToInt(String hex){
		return  Integer.parseInt(hex, 16);
	}
	
	public static String intToHex(int value){
		return Integer.toHexString(value).toUpperCase();
	}
	
	public static String binaryToHex(String binary){
		return binToHex(binary);
	}
	
	public static String hexToBinary(String hex){
		return Integer.toBinaryString(Integer.parseInt(hex, 16));
	}
}
