package com.qualebex.comms;

import com.qualebex.utils.Calc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Instances are mutable and have no synchronization; extractTestData overwrites fields in place
 * one after another.
 */
public class BSPTestDetails {

	/**
	 * Set only through setInstrumentID; extractTestData never assigns it, so it stays empty unless
	 * a caller fills it.
	 */
	private String instrumentID;
	private String serialNumber;
	private String plantID;
	private String trailerID;
	private String examinerID;
	private String testConditions;
	private String brakeType;
	private String companyName;
	private String testTime;
	private String testDate;
	/**
	 * After extraction holds the calibration date rewritten as yyyy-MM-dd, or the trimmed raw text
	 * when it does not parse as dd-MMM-yy.
	 */
	private String calibrationDate;
	private String location;
	private String gps;

	private double testNumber;
	private double tractorWeight;
	private double trailerWeight;
	private double peakWindow;
	private double startWindow;
	private double stopWindow;
	private double diveCorrection;
	private double decelerationTriggerPoint;
	private double decelerationStopPoint;
	private double forceTransducertriggerPoint;
	private double pressureTransducerTriggerPoint;
	/**
	 * Unlike its neighbours this keeps the raw word, with no scale factor and no Calc call.
	 */
	private double filterOrder;
	private double passThreshold;
	private double tractorEfficiency;
	private double riseCorrection;
	private double targetSpeed;
	private double timeToTarget;
	private double trackGauge;
	private double cutoffVelocity;
	private double plotStartDeviation;
	private double meanDeceleration;
	private double peakEfficiency;
	private double meanFullyDevelopedDeceleration;
	private double durationOfMFDD;
	private double meanSidewaysPull;
	private double peakSidewaysPull;
	private double speedAtBraking;
	private double stoppingDistance;
	private double inlineSlopeWhenArming;
	private double crossSlopeWhenArming;
	private double inlineSlopeEndOfTest;
	private double crossSlopeEndOfTest;
	/**
	 * The same slot-36 word, in hundredths of a second times the sample rate, also sets how many
	 * time-series samples fall after the trigger.
	 */
	private double brakingTime;
	private double delayTime;
	private double meanPedalForce;
	private double peakPedalForce;
	private double trailerEfficiency;
	private double delayToMidpointOfPeak;

	/**
	 * Flags from isOdometerConnected to isTestNumberGreaterThan80 come from single characters of
	 * the Calc flag strings; extractTestData only ever sets them to true, never back to false.
	 */
	private boolean isOdometerConnected;
	private boolean isAutoAlignmentEnable;
	private boolean isMeasurePedalForce;
	private boolean isMeasurePressure;
	private boolean isMeasureEffort;
	private boolean isExternalTrigger;
	private boolean isMetricUnits;
	private boolean isDecelerationInMeterPerSecondSquare;
	private boolean isShowResultsInPercentG;
	private boolean isIncludeDelayInAverage;
	private boolean isCalculateStoppingDistance;
	/**
	 * When the time series is built, this selects 400 samples per second (0.0025 s step) instead
	 * of 40 (0.025 s step), and a 400-sample window.
	 */
	private boolean isFastSampling;
	/**
	 * Consulted for sizing only when fast sampling is off; it widens the time-series window from
	 * 40 to 100 samples.
	 */
	private boolean isCalculateEndPointSlope;
	private boolean isCalculationError;
	private boolean isTimeLessThan1Point2SecError;
	private boolean isMemoryFull;
	private boolean isCalibrationOutOfDateWarning;
	private boolean isLowBattery;
	private boolean isSlopeGreaterThan25Precent;
	private boolean isTestNumberGreaterThan80;
	
	/**
	 * These three flags are never set by extractTestData and change only through their setters.
	 */
	private boolean isOnlyShowMFDD;
	private boolean autoStartStop;
	private boolean isMeasureCross;

	/**
	 * Rows of time, deceleration, stability, speed and odometer. It stays null until
	 * extractTestData runs with includeTimeSeries true and the timebase allocation succeeds, or
	 * until setTestData is called.
	 */
	private double testData[][];
	
	/**
	 * Gives every String a non-null start so getters return empty text rather than null before
	 * extraction; testData is not set here and stays null.
	 */
	public BSPTestDetails() {
		
		this.instrumentID					= "";
		this.serialNumber					= "";	
		this.plantID						= "";
		this.trailerID						= "";
		this.examinerID    					= "";
		this.testConditions					= "";
		this.brakeType						= "";
		this.companyName    				= "";
		this.testTime      					= "";
	    this.testDate		   				= "";
	    this.calibrationDate				= "";
	    this.location						= "";
	    this.gps							= "";
	    
	    this.testNumber						= 0;           
	    this.tractorWeight					= 0;  	   
	    this.trailerWeight					= 0;
	   	this.peakWindow						= 0;                     
		this.startWindow					= 0; 	          
		this.stopWindow					    = 0;
	    this.diveCorrection				    = 0;                         
		this.decelerationTriggerPoint		= 0; 	             
		this.decelerationStopPoint			= 0;
	    this.forceTransducertriggerPoint  	= 0;               
		this.pressureTransducerTriggerPoint	= 0; 		   
		this.filterOrder				    = 0;
	    this.passThreshold				    = 0;                         
		this.tractorEfficiency				= 0;              
		this.riseCorrection 	            = 0;
	    this.targetSpeed				    = 0;                         
		this.timeToTarget					= 0;            	      
		this.trackGauge	                    = 0;
	    this.cutoffVelocity				    = 0;                         
		this.plotStartDeviation				= 0;          
		this.meanDeceleration   	        = 0;
	    this.peakEfficiency				    = 0;                         
		this.meanFullyDevelopedDeceleration	= 0;
		this.durationOfMFDD					= 0;
	    this.meanSidewaysPull				= 0;
	    this.peakSidewaysPull				= 0;
		this.speedAtBraking					= 0;                         
		this.stoppingDistance				= 0;            		  
		this.inlineSlopeWhenArming			= 0;
		this.crossSlopeWhenArming			= 0;
		this.inlineSlopeEndOfTest			= 0;
		this.crossSlopeEndOfTest			= 0;
	    this.brakingTime				    = 0;                         
		this.delayTime						= 0;                
		this.meanPedalForce 				= 0;		  
	   	this.peakPedalForce				    = 0;                       
		this.trailerEfficiency				= 0;             
		this.delayToMidpointOfPeak	        = 0;
		                         
	    this.isOdometerConnected			= false;                         
		this.isAutoAlignmentEnable			= false; 	             
		this.isMeasurePedalForce			= false;
	    this.isMeasurePressure				= false;                         
		this.isMeasureEffort				= false; 		         
		this.isExternalTrigger	            = false;
	    this.isMetricUnits				    = false;                         
		this.isDecelerationInMeterPerSecondSquare				        = false;        
		this.isShowResultsInPercentG	    = false;
	    this.isIncludeDelayInAverage	    = false;                        	       
		this.isCalculateStoppingDistance 	= false;
		this.isFastSampling					= false;
	    this.isCalculateEndPointSlope	   	= false;
	    this.isCalculationError				= false;
	    this.isTimeLessThan1Point2SecError  = false;
		this.isMemoryFull				   	= false;       
		this.isCalibrationOutOfDateWarning	= false;  
		this.isLowBattery				  	= false;
		this.isSlopeGreaterThan25Precent	= false;
	    this.isTestNumberGreaterThan80      = false;
	    
	    this.isOnlyShowMFDD					= false;
	    this.autoStartStop					= false;
	    this.isMeasureCross					= false;
	    
	}
	
	public void extractTestData(ArrayList<String> headerData,ArrayList<String> testData, boolean includeTimeSeries){
		
		ArrayList<String> testParameters = new ArrayList<String>();		
		
		String hexString= "";
		String characterString = "";
		String output = ""; 
	    int decimal; 
		
		// header lines from index 3 onwards hold hex-encoded ASCII text
		for(int i=3; i<headerData.size(); i++){
			hexString = headerData.get(i);
			
		// Reads the line two hex digits at a time, each pair being one byte turned into a char;
		// for example "41" parses to 65, which is 'A'. The bound length-1 drops a lone trailing
		// digit on odd-length lines, and a non-hex pair throws NumberFormatException out of the
		// method.
		for (int j =0; j <hexString.length()-1; j+=2 ) {  
			output = hexString.substring(j, (j + 2)); 			
			decimal = Integer.parseInt(output, 16); 
			characterString += (char)decimal;  
		 }  
		
		testParameters.add(characterString);
		// Reset so the next line starts a fresh string instead of appending to this one.
		characterString = "";
		   
		}
			
		// Each of the first three text lines is two columns: characters 0 to 15 and characters 16
		// onwards, each trimmed of surrounding whitespace.
		this.plantID		 = testParameters.get(0).substring(0,16).trim();
		this.trailerID		 = testParameters.get(0).substring(16).trim();
		this.examinerID		 = testParameters.get(1).substring(0,16).trim();
		this.testConditions	 = testParameters.get(1).substring(16).trim();
		this.brakeType		 = testParameters.get(2).substring(0,16).trim();
		this.companyName 	 = testParameters.get(2).substring(16).trim();
		this.testTime		 = testParameters.get(3).substring(0,7).trim();
		this.testDate		 = testParameters.get(3).substring(7,16).trim(); 
		this.calibrationDate = testParameters.get(3).substring(16).trim();
		
		// The parse pattern uses a month abbreviation read in the JVM default locale, and
		// SimpleDateFormat places a two-digit year within 80 years before and 20 years after the
		// formatter's creation.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yy");
		
		String origCalDate = this.calibrationDate;
		try{
		this.calibrationDate = sdf.format(sdf1.parse(this.calibrationDate));
		}
		catch(Exception e){
			this.calibrationDate = origCalDate;
		}
		
		this.serialNumber    = testParameters.get(4).substring(0,16).trim();
		 
		// Slots are filled in decoding order; 48 is the most words kept, and a slot left unfilled
		// stays null.
		Integer field[] = new Integer[48];		

		String str = "";		
		String testCondition = "";
		String testParameterStr = "";
		int x = 0;
		
		// the first three header lines hold byte-swapped 16-bit words offset by 32768
		for(int i=0; i<3; i++){
			str = headerData.get(i);
			
			// Each four-digit group is a low byte then a high byte. For example "3480" becomes
			// "8034", which is 32820, and minus 32768 gives 52, so stored values range from -32768
			// to 32767.
			for(int j=0; j<str.length(); j+=4){
				try{
					testParameterStr = str.substring(j,j+4);
					testParameterStr = testParameterStr.substring(2,4) + testParameterStr.substring(0,2);
					int hexNumber = Integer.parseInt(testParameterStr, 16);
					int val = hexNumber - 32768;
				    // x advances only after a successful store. A group that throws (short tail,
				    // non-hex digits, or more than 48 words) is skipped, and the next good word
				    // takes its slot.
				    field[x] = val;
				    x++;
				}
				catch(Exception e){
					
				}
				
			}
		}
		// The slot-to-field mapping is positional, and the multiplier sets the unit step. For
		// example, a word of 1234 in slot 3 yields peakWindow 12.34, and in slot 7 yields 123.4.
		this.testNumber					 = Calc.roundTwoDecimals(field[0] * 1);
		this.tractorWeight				 = Calc.roundTwoDecimals(field[1] * 1);
		this.trailerWeight				 = Calc.roundTwoDecimals(field[2] * 1);
		this.peakWindow					 = Calc.roundTwoDecimals(field[3] * .01);
		this.startWindow				 = Calc.roundTwoDecimals(field[4] * .01);
		this.stopWindow					 = Calc.roundTwoDecimals(field[5] * .01);
		this.diveCorrection			     = Calc.roundTwoDecimals(field[6] * .1);
		this.decelerationTriggerPoint	 = Calc.roundTwoDecimals(field[7] * .1);
		this.decelerationStopPoint		 = Calc.roundTwoDecimals(field[8] * .1);
		this.forceTransducertriggerPoint = Calc.roundTwoDecimals(field[9] * .1);
		this.pressureTransducerTriggerPoint = Calc.roundTwoDecimals(field[10] * .1);
		this.filterOrder			     = field[11];
		this.passThreshold			     = Calc.roundTwoDecimals(field[12] * .1);
		this.tractorEfficiency			 = Calc.roundTwoDecimals(field[13] * .1);
		this.riseCorrection			 	 = Calc.roundTwoDecimals(field[16] * .1);
		this.targetSpeed			 	 = Calc.roundTwoDecimals(field[17] * .1);
		this.timeToTarget			 	 = Calc.roundTwoDecimals(field[18] * .01);
		this.trackGauge					 = Calc.roundTwoDecimals(field[20] * .1);
		this.cutoffVelocity				 = Calc.roundTwoDecimals(field[21] * .1);
		this.plotStartDeviation		 	 = Calc.roundTwoDecimals(field[22] * .1);
		this.meanDeceleration			 = Calc.roundTwoDecimals(field[24] * .1);
		this.peakEfficiency				 = Calc.roundTwoDecimals(field[25] * .1);
		this.meanFullyDevelopedDeceleration= Calc.roundTwoDecimals(field[26] * .1);
		this.durationOfMFDD                = Calc.roundTwoDecimals(field[27] * .01);
		this.meanSidewaysPull		 	 = Calc.roundTwoDecimals(field[28] * .1);
		this.peakSidewaysPull			 = Calc.roundTwoDecimals(field[29] * .1);
		this.speedAtBraking				 = Calc.roundTwoDecimals(field[30] * .1);
		this.stoppingDistance		     = Calc.roundTwoDecimals(field[31] * .1);
		this.inlineSlopeWhenArming		 = Calc.roundTwoDecimals(field[32] * .1);
		this.crossSlopeWhenArming		 = Calc.roundTwoDecimals(field[33] * .1);
		this.inlineSlopeEndOfTest		 = Calc.roundTwoDecimals(field[34] * .1);
		this.crossSlopeEndOfTest		 = Calc.roundTwoDecimals(field[35] * .1);
		// The time-series offset below reads field[36] directly, so it does not depend on this
		// stored value.
		this.brakingTime            	 = Calc.roundTwoDecimals(field[36] * .01);
		this.delayTime				 	 = Calc.roundTwoDecimals(field[37] * .01);
		this.meanPedalForce				 = Calc.roundTwoDecimals(field[38] * .1);
		this.peakPedalForce			 	 = Calc.roundTwoDecimals(field[39] * .1);
		this.trailerEfficiency			 = Calc.roundTwoDecimals(field[41] * .1);
		this.delayToMidpointOfPeak		 = Calc.roundTwoDecimals(field[45] * .01);
		
		testCondition = headerData.get(7).substring(32,48);

		// Each returned string is indexed per character and compared with "1". flag2 therefore
		// needs at least 2 characters, flag3 at least 6, flag8 at least 7, and flag4 at least 7,
		// with isMetricUnits set only when character 7 is its final character.
		String flag2 = Calc.getFlag2(testCondition);
		String flag3 = Calc.getFlag3(testCondition);
		String flag4 = Calc.getFlag4(testCondition);
		String flag8 = Calc.getFlag8(testCondition);
		
		// A matching character only switches a flag on; a flag already true from an earlier call
		// on this object stays true even when the new bit is 0.
		if(flag2.substring(0,1).equals("1"))this.isOdometerConnected = true;
		if(flag2.substring(1,2).equals("1"))this.isAutoAlignmentEnable = true;
		if(flag3.substring(5,6).equals("1"))this.isMeasurePedalForce = true;
		if(flag3.substring(4,5).equals("1"))this.isMeasurePressure = true;
		if(flag3.substring(3,4).equals("1"))this.isMeasureEffort = true;
		if(flag3.substring(1,2).equals("1"))this.isExternalTrigger = true;
		
		// flag4 characters 1 to 7 map to the display and calculation options in order; characters
		// 1 and 2 also steer the time-series sizing below.
		if(flag4.substring(1,2).equals("1"))this.isCalculateEndPointSlope = true;
		if(flag4.substring(2,3).equals("1"))this.isFastSampling = true;
		if(flag4.substring(3,4).equals("1"))this.isCalculateStoppingDistance = true;
		if(flag4.substring(4,5).equals("1"))this.isIncludeDelayInAverage = true;
		if(flag4.substring(5,6).equals("1"))this.isShowResultsInPercentG = true;
		if(flag4.substring(6,7).equals("1"))this.isDecelerationInMeterPerSecondSquare = true;
		if(flag4.substring(7).equals("1"))this.isMetricUnits = true;
		
		if(flag8.substring(6,7).equals("1"))this.isCalculationError = true;
		if(flag8.substring(5,6).equals("1"))this.isTimeLessThan1Point2SecError = true;
		if(flag8.substring(4,5).equals("1"))this.isMemoryFull = true;
		if(flag8.substring(3,4).equals("1"))this.isCalibrationOutOfDateWarning = true;
		if(flag8.substring(2,3).equals("1"))this.isLowBattery = true;
		if(flag8.substring(1,2).equals("1"))this.isSlopeGreaterThan25Precent = true;
		if(flag8.substring(0,1).equals("1"))this.isTestNumberGreaterThan80 = true;

		// Skipped entirely when false, leaving this.testData as it was.
		if(includeTimeSeries){

			// Each input line yields at most four samples, so four slots per line are enough;
			// since only size-1 lines are read, counter stays inside these arrays.
			double decelerationData[] = new double[testData.size()*4];
			double stabilityData[] 	  = new double[testData.size()*4];
			double speedData[]		  = new double[testData.size()*4];
			double odometerData[]	  = new double[testData.size()*4];
			
			int counter  = 0;
			int prebrakingDataOffset = 0;
			double intervalTime = 0.025;
			int timeSeriesArrayLength = 0;
			
			// The offset in samples is the slot-36 word in hundredths of a second times the sample
			// rate. For example, a word of 250 is 2.5 s, giving 100 samples at 40 per second or
			// 1000 at 400 per second.
			if(isFastSampling){
				prebrakingDataOffset = (int) Math.round(field[36] * .01 * 400);
			}else{ 
				 prebrakingDataOffset = (int) Math.round(field[36] * .01 * 40);
			}
			// Fast sampling is tested first, so a record with both options set gets 400 samples,
			// not 100.
			if(isFastSampling){ 
				timeSeriesArrayLength = 400;
			}
			else if(isCalculateEndPointSlope){
				timeSeriesArrayLength = 100;
			}
			else{ 
				timeSeriesArrayLength = 40;
			}
			// The step is the reciprocal of the rate used for the offset: 1/400 s with fast
			// sampling, 1/40 s otherwise.
			if(isFastSampling)intervalTime = 0.0025;
				
			// each line carries four samples of four channels each
			for(int i=0; i<testData.size()-1; i++){
				
				// The last line of testData is never read because the loop stops at size-1.
				str = testData.get(i);
				
				// Groups at offsets 0, 16, 32 and 48 start a sample, each holding deceleration,
				// stability, speed and odometer in that order; groups beyond offset 60 match no
				// channel and are dropped.
				for(int j=0; j<str.length(); j+=4){
					try{
						testParameterStr = str.substring(j,j+4);
						testParameterStr = testParameterStr.substring(2,4) + testParameterStr.substring(0,2);
						int hexNumber = Integer.parseInt(testParameterStr, 16);
						int val = hexNumber - 32768;
						
						// counter moves on at the start of samples two to four of a line, and the
						// increment after the line starts the next line's first sample, so a full
						// 64-digit line advances counter by four. If the group at offset 16, 32 or
						// 48 fails to parse, this increment is skipped and that sample's channels
						// land in the previous slot.
						if(j==16 ||j==32 ||j==48){
							counter++;
						}
						
						
							if(j == 0  || j == 16 || j ==32 || j == 48){
								decelerationData[counter] = val;
							}
							
							if(j == 4  || j == 20 || j ==36 || j == 52){
								stabilityData[counter] = val;
							}
							
							if(j == 8  || j == 24 || j ==40 || j == 56){
								speedData[counter] = val;
							}
							
							if(j == 12  || j == 28 || j ==44 || j == 60){
								odometerData[counter] = val;
							}
						}
					catch(Exception e){
						
					}
					
				}
				counter++;
			}
			
			try{
				
				// The count of samples from the trigger on, made of the pre-braking offset plus
				// the window; every earlier sample read is given a negative time.
				int delayCounterArrayLength = prebrakingDataOffset + timeSeriesArrayLength;
				// Continuing the example with neither fast sampling nor end-point slope, offset
				// 100 plus window 40 gives 140; 60 full lines give counter 240 and so 100 here.
				int autoResetDelayCounter = counter - delayCounterArrayLength; 
				
				// Room for autoResetDelayCounter+1 pre-trigger times plus delayCounterArrayLength
				// timebase times, that is counter+1, plus one slot left null and excluded by the
				// length-1 bounds below.
				int totalPoints = counter + 2;
				
				Double timeReferenceArray[] 	= new Double[totalPoints];
				// If counter is more than one below delayCounterArrayLength, this size is negative
				// and the allocation throws. The catch below then prints the trace and leaves
				// this.testData unchanged.
				Double preTriggerTimebaseArray[]= new Double[autoResetDelayCounter+1];
				Double timebaseArray[] 			= new Double[delayCounterArrayLength+1];
				
				// negative timestamps before the trigger point
				double temp = 0;
				// Fills backwards so index 0 holds the earliest time; in the example, entries run
				// from -2.525 s at index 0 up to -0.025 s at index 100.
				for(int q=autoResetDelayCounter; q>=0; q--){
					temp -= intervalTime;
					preTriggerTimebaseArray[q] = temp;					
				}
				
				// timestamps from the trigger point onwards
				temp = 0;
				// Values are 0, step, 2×step and so on; the copy loop below takes indexes 0 to
				// delayCounterArrayLength-1, ending at 3.475 s in the example.
				for(int q=0; q<=delayCounterArrayLength; q++){
					timebaseArray[q] = temp;
					temp += intervalTime;
				}
				
				int y=0;
				
				// Pre-trigger times come first, then trigger-onward times, so the time column
				// increases through zero at index autoResetDelayCounter+1 (101 in the example).
				for(int q = 0; q<=autoResetDelayCounter; q++, y++ ){
					timeReferenceArray[y] = preTriggerTimebaseArray[q];					
				}
				for(int q = 0; q<delayCounterArrayLength; q++, y++ ){
					timeReferenceArray[y] = timebaseArray[q];
				}
				
				// One row per filled time entry, counter+1 rows in all (241 in the example), where
				// row k pairs time k with sample k of each channel.
				this.testData = new double[timeReferenceArray.length-1][5];
			
				for (int k = 0; k < timeReferenceArray.length-1; k++) {
			
							// Time is already in seconds; deceleration and stability are scaled by
							// 0.1, and speed and odometer by 0.01.
							this.testData[k][0] = Calc.roundTwoDecimals(timeReferenceArray[k].doubleValue());
                            this.testData[k][1] = Calc.roundTwoDecimals(decelerationData[k]*.1); 
 		         			this.testData[k][2] = Calc.roundTwoDecimals(stabilityData[k]*.1); 
 		         			this.testData[k][3] = Calc.roundTwoDecimals(speedData[k]*.01);
 		         			this.testData[k][4] = Calc.roundTwoDecimals(odometerData[k]*.01);
					    }
			}
			catch(Exception e){
				// Only this block's failures are printed and swallowed; text, date-field and flag
				// errors earlier in the method still propagate to the caller.
				e.printStackTrace();
			}
		
	     }
	}
	
	/**
	 * Returns whatever a caller set; decoding does not assign this field, so it is empty after
	 * construction and extraction.
	 */
	public String getInstrumentID() {
		return instrumentID;
	}

	public void setInstrumentID(String instrumentID) {
		this.instrumentID = instrumentID;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getPlantID() {
		return plantID;
	}

	public void setPlantID(String plantID) {
		this.plantID = plantID;
	}

	public String getTrailerID() {
		return trailerID;
	}

	public void setTrailerID(String trailerID) {
		this.trailerID = trailerID;
	}

	public String getExaminerID() {
		return examinerID;
	}

	public void setExaminerID(String examinerID) {
		this.examinerID = examinerID;
	}

	public String getTestConditions() {
		return testConditions;
	}

	public void setTestConditions(String testConditions) {
		this.testConditions = testConditions;
	}

	public String getBrakeType() {
		return brakeType;
	}

	public void setBrakeType(String brakeType) {
		this.brakeType = brakeType;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getTestTime() {
		return testTime;
	}

	public void setTestTime(String testTime) {
		this.testTime = testTime;
	}

	public String getTestDate() {
		return testDate;
	}

	public void setTestDate(String testDate) {
		this.testDate = testDate;
	}

	/**
	 * After extractTestData this is yyyy-MM-dd when the device text parsed, otherwise the trimmed
	 * raw text, so callers cannot rely on one format.
	 */
	public String getCalibrationDate() {
		return calibrationDate;
	}

	/**
	 * Stores the value as given, without the reformatting extractTestData applies.
	 */
	public void setCalibrationDate(String calibrationDate) {
		this.calibrationDate = calibrationDate;
	}

	/**
	 * Returns the array held by this object itself, so changes the caller makes show up here; it
	 * is null if no time series was built or set.
	 */
	public double[][] getTestData() {		
		return testData;
	}

	/**
	 * location and gps are set only through their setters; decoding leaves them empty.
	 */
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public boolean isOdometerConnected() {
		return isOdometerConnected;
	}

	public double getTestNumber() {
		return testNumber;
	}

	public void setTestNumber(double testNumber) {
		this.testNumber = testNumber;
	}

	public double getTractorWeight() {
		return tractorWeight;
	}

	public void setTractorWeight(double tractorWeight) {
		this.tractorWeight = tractorWeight;
	}

	public double getTrailerWeight() {
		return trailerWeight;
	}

	public void setTrailerWeight(double trailerWeight) {
		this.trailerWeight = trailerWeight;
	}

	public double getPeakWindow() {
		return peakWindow;
	}

	public void setPeakWindow(double peakWindow) {
		this.peakWindow = peakWindow;
	}

	public double getStartWindow() {
		return startWindow;
	}

	public void setStartWindow(double startWindow) {
		this.startWindow = startWindow;
	}

	public double getStopWindow() {
		return stopWindow;
	}

	public void setStopWindow(double stopWindow) {
		this.stopWindow = stopWindow;
	}

	public double getDiveCorrection() {
		return diveCorrection;
	}

	public void setDiveCorrection(double diveCorrection) {
		this.diveCorrection = diveCorrection;
	}

	public double getDecelerationTriggerPoint() {
		return decelerationTriggerPoint;
	}

	public void setDecelerationTriggerPoint(double decelerationTriggerPoint) {
		this.decelerationTriggerPoint = decelerationTriggerPoint;
	}

	public double getDecelerationStopPoint() {
		return decelerationStopPoint;
	}

	public void setDecelerationStopPoint(double decelerationStopPoint) {
		this.decelerationStopPoint = decelerationStopPoint;
	}

	public double getForceTransducertriggerPoint() {
		return forceTransducertriggerPoint;
	}

	public void setForceTransducertriggerPoint(double forceTransducertriggerPoint) {
		this.forceTransducertriggerPoint = forceTransducertriggerPoint;
	}

	public double getPressureTransducerTriggerPoint() {
		return pressureTransducerTriggerPoint;
	}

	public void setPressureTransducerTriggerPoint(double pressureTransducerTriggerPoint) {
		this.pressureTransducerTriggerPoint = pressureTransducerTriggerPoint;
	}

	/**
	 * Returns the raw slot-11 word with no scaling, unlike the other numeric results.
	 */
	public double getFilterOrder() {
		return filterOrder;
	}

	public void setFilterOrder(double filterOrder) {
		this.filterOrder = filterOrder;
	}

	public double getPassThreshold() {
		return passThreshold;
	}

	public void setPassThreshold(double passThreshold) {
		this.passThreshold = passThreshold;
	}

	public double getTractorEfficiency() {
		return tractorEfficiency;
	}

	public void setTractorEfficiency(double tractorEfficiency) {
		this.tractorEfficiency = tractorEfficiency;
	}

	public double getRiseCorrection() {
		return riseCorrection;
	}

	public void setRiseCorrection(double riseCorrection) {
		this.riseCorrection = riseCorrection;
	}

	public double getTargetSpeed() {
		return targetSpeed;
	}

	public void setTargetSpeed(double targetSpeed) {
		this.targetSpeed = targetSpeed;
	}

	public double getTimeToTarget() {
		return timeToTarget;
	}

	public void setTimeToTarget(double timeToTarget) {
		this.timeToTarget = timeToTarget;
	}

	public double getTrackGauge() {
		return trackGauge;
	}

	public void setTrackGauge(double trackGauge) {
		this.trackGauge = trackGauge;
	}

	public double getCutoffVelocity() {
		return cutoffVelocity;
	}

	public void setCutoffVelocity(double cutoffVelocity) {
		this.cutoffVelocity = cutoffVelocity;
	}

	public double getPlotStartDeviation() {
		return plotStartDeviation;
	}

	public void setPlotStartDeviation(double plotStartDeviation) {
		this.plotStartDeviation = plotStartDeviation;
	}

	public double getMeanDeceleration() {
		return meanDeceleration;
	}

	public void setMeanDeceleration(double meanDeceleration) {
		this.meanDeceleration = meanDeceleration;
	}

	public double getPeakEfficiency() {
		return peakEfficiency;
	}

	public void setPeakEfficiency(double peakEfficiency) {
		this.peakEfficiency = peakEfficiency;
	}

	public double getMeanFullyDevelopedDeceleration() {
		return meanFullyDevelopedDeceleration;
	}

	public void setMeanFullyDevelopedDeceleration(
			double meanFullyDevelopedDeceleration) {
		this.meanFullyDevelopedDeceleration = meanFullyDevelopedDeceleration;
	}

	public double getDurationOfMFDD() {
		return durationOfMFDD;
	}

	public void setDurationOfMFDD(double durationOfMFDD) {
		this.durationOfMFDD = durationOfMFDD;
	}

	public double getMeanSidewaysPull() {
		return meanSidewaysPull;
	}

	public void setMeanSidewaysPull(double meanSidewaysPull) {
		this.meanSidewaysPull = meanSidewaysPull;
	}

	public double getPeakSidewaysPull() {
		return peakSidewaysPull;
	}

	public void setPeakSidewaysPull(double peakSidewaysPull) {
		this.peakSidewaysPull = peakSidewaysPull;
	}

	public double getSpeedAtBraking() {
		return speedAtBraking;
	}

	public void setSpeedAtBraking(double speedAtBraking) {
		this.speedAtBraking = speedAtBraking;
	}

	public double getStoppingDistance() {
		return stoppingDistance;
	}

	public void setStoppingDistance(double stoppingDistance) {
		this.stoppingDistance = stoppingDistance;
	}

	public double getInlineSlopeWhenArming() {
		return inlineSlopeWhenArming;
	}

	public void setInlineSlopeWhenArming(double inlineSlopeWhenArming) {
		this.inlineSlopeWhenArming = inlineSlopeWhenArming;
	}

	public double getCrossSlopeWhenArming() {
		return crossSlopeWhenArming;
	}

	public void setCrossSlopeWhenArming(double crossSlopeWhenArming) {
		this.crossSlopeWhenArming = crossSlopeWhenArming;
	}

	public double getInlineSlopeEndOfTest() {
		return inlineSlopeEndOfTest;
	}

	public void setInlineSlopeEndOfTest(double inlineSlopeEndOfTest) {
		this.inlineSlopeEndOfTest = inlineSlopeEndOfTest;
	}

	public double getCrossSlopeEndOfTest() {
		return crossSlopeEndOfTest;
	}

	public void setCrossSlopeEndOfTest(double crossSlopeEndOfTest) {
		this.crossSlopeEndOfTest = crossSlopeEndOfTest;
	}

	/**
	 * Read from slot 36 in hundredths of a second. The timebase was computed from the same word
	 * independently, so changing this value afterwards does not move it.
	 */
	public double getBrakingTime() {
		return brakingTime;
	}

	public void setBrakingTime(double brakingTime) {
		this.brakingTime = brakingTime;
	}

	public double getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(double delayTime) {
		this.delayTime = delayTime;
	}

	public double getMeanPedalForce() {
		return meanPedalForce;
	}

	public void setMeanPedalForce(double meanPedalForce) {
		this.meanPedalForce = meanPedalForce;
	}

	public double getPeakPedalForce() {
		return peakPedalForce;
	}

	public void setPeakPedalForce(double peakPedalForce) {
		this.peakPedalForce = peakPedalForce;
	}

	public double getTrailerEfficiency() {
		return trailerEfficiency;
	}

	public void setTrailerEfficiency(double trailerEfficiency) {
		this.trailerEfficiency = trailerEfficiency;
	}

	public double getDelayToMidpointOfPeak() {
		return delayToMidpointOfPeak;
	}

	public void setDelayToMidpointOfPeak(double delayToMidpointOfPeak) {
		this.delayToMidpointOfPeak = delayToMidpointOfPeak;
	}

	public void setOdometerConnected(boolean isOdometerConnected) {
		this.isOdometerConnected = isOdometerConnected;
	}

	public boolean isAutoAlignmentEnable() {
		return isAutoAlignmentEnable;
	}

	public void setAutoAlignmentEnable(boolean isAutoAlignmentEnable) {
		this.isAutoAlignmentEnable = isAutoAlignmentEnable;
	}

	public boolean isMeasurePedalForce() {
		return isMeasurePedalForce;
	}

	/**
	 * Setter for isMeasurePedalForce, which extractTestData otherwise sets from flag3 character 5.
	 */
	public void setMeasurePadelForce(boolean isMeasurePedalForce) {
		this.isMeasurePedalForce = isMeasurePedalForce;
	}

	public boolean isMeasurePressure() {
		return isMeasurePressure;
	}

	public void setMeasurePressure(boolean isMeasurePressure) {
		this.isMeasurePressure = isMeasurePressure;
	}

	public boolean isMeasureEffort() {
		return isMeasureEffort;
	}

	public void setMeasureEffort(boolean isMeasureEffort) {
		this.isMeasureEffort = isMeasureEffort;
	}

	public boolean isExternalTrigger() {
		return isExternalTrigger;
	}

	public void setExternalTrigger(boolean isExternalTrigger) {
		this.isExternalTrigger = isExternalTrigger;
	}

	public boolean isMetricUnits() {
		return isMetricUnits;
	}

	public void setMetricUnits(boolean isMetricUnits) {
		this.isMetricUnits = isMetricUnits;
	}

	public boolean isDecelerationInMeterPerSecondSquare() {
		return isDecelerationInMeterPerSecondSquare;
	}

	public void setDecelerationInMeterPerSecondSquare(
			boolean isDecelerationInMeterPerSecondSquare) {
		this.isDecelerationInMeterPerSecondSquare = isDecelerationInMeterPerSecondSquare;
	}

	public boolean isShowResultsInPercentG() {
		return isShowResultsInPercentG;
	}

	public void setShowResultsInPercentG(boolean isShowResultsInPercentG) {
		this.isShowResultsInPercentG = isShowResultsInPercentG;
	}

	public boolean isIncludeDelayInAverage() {
		return isIncludeDelayInAverage;
	}

	public void setIncludeDelayInAverage(boolean isIncludeDelayInAverage) {
		this.isIncludeDelayInAverage = isIncludeDelayInAverage;
	}

	public boolean isCalculateStoppingDistance() {
		return isCalculateStoppingDistance;
	}

	public void setCalculateStoppingDistance(boolean isCalculateStoppingDistance) {
		this.isCalculateStoppingDistance = isCalculateStoppingDistance;
	}

	/**
	 * Decides the time-series step and window size only while extractTestData runs; setting it
	 * afterwards does not rebuild testData.
	 */
	public boolean isFastSampling() {
		return isFastSampling;
	}

	public void setFastSampling(boolean isFastSampling) {
		this.isFastSampling = isFastSampling;
	}

	public boolean isCalculateEndPointSlope() {
		return isCalculateEndPointSlope;
	}

	public void setCalculateEndPointSlope(boolean isCalculateEndPointSlope) {
		this.isCalculateEndPointSlope = isCalculateEndPointSlope;
	}

	public boolean isCalculationError() {
		return isCalculationError;
	}

	public void setCalculationError(boolean isCalculationError) {
		this.isCalculationError = isCalculationError;
	}

	public boolean isTimeLessThan1Point2SecError() {
		return isTimeLessThan1Point2SecError;
	}

	public void setTimeLessThan1Point2SecError(boolean isTimeLessThan1Point2SecError) {
		this.isTimeLessThan1Point2SecError = isTimeLessThan1Point2SecError;
	}

	public boolean isMemoryFull() {
		return isMemoryFull;
	}

	public void setMemoryFull(boolean isMemoryFull) {
		this.isMemoryFull = isMemoryFull;
	}

	public boolean isCalibrationOutOfDateWarning() {
		return isCalibrationOutOfDateWarning;
	}

	public void setCalibrationOutOfDateWarning(boolean isCalibrationOutOfDateWarning) {
		this.isCalibrationOutOfDateWarning = isCalibrationOutOfDateWarning;
	}

	public boolean isLowBattery() {
		return isLowBattery;
	}

	public void setLowBattery(boolean isLowBattery) {
		this.isLowBattery = isLowBattery;
	}

	public boolean isSlopeGreaterThan25Precent() {
		return isSlopeGreaterThan25Precent;
	}

	public void setSlopeGreaterThan25Precent(boolean isSlopeGreaterThan25Precent) {
		this.isSlopeGreaterThan25Precent = isSlopeGreaterThan25Precent;
	}

	/**
	 * Set by extractTestData from flag8 character 0.
	 */
	public boolean isTestNumberGreaterThan80() {
		return isTestNumberGreaterThan80;
	}

	public void setTestNumberGreaterThan80(boolean isTestNumberGreaterThan80) {
		this.isTestNumberGreaterThan80 = isTestNumberGreaterThan80;
	}

	/**
	 * Not touched by extractTestData; changed only through setOnlyShowMFDD.
	 */
	public boolean isOnlyShowMFDD() {
		return isOnlyShowMFDD;
	}

	public void setOnlyShowMFDD(boolean isOnlyShowMFDD) {
		this.isOnlyShowMFDD = isOnlyShowMFDD;
	}

	public boolean isAutoStartStop() {
		return autoStartStop;
	}

	public void setAutoStartStop(boolean autoStartStop) {
		this.autoStartStop = autoStartStop;
	}

	public boolean isMeasureCross() {
		return isMeasureCross;
	}

	public void setMeasureCross(boolean isMeasureCross) {
		this.isMeasureCross = isMeasureCross;
	}

	/**
	 * Stores the caller's array itself, replacing any decoded series; the five-column layout built
	 * by extractTestData is not checked.
	 */
	public void setTestData(double[][] testData) {
		this.testData = testData;
	}
	
}
