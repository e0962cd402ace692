/*
 * Parses a serial byte stream one byte at a time into two kinds of framed messages. The first is a
 * seven-byte "$SENSOR" header followed by an 18-byte binary vehicle record; the second is a
 * "$GPGGA," NMEA sentence ended by a carriage return. OnCommunication collects header bytes until
 * a known header selects a mode, fills the matching payload buffer, then hands a complete payload
 * to SensorRead or GPSReadGPGGA. Decoded values go into the shared GlobalValues singleton, and
 * sensor frames also feed GSensorControl. Parser state persists between calls, so bytes must be
 * fed in stream order.
 */
package com.mimebex.drivingtest2;

import android.util.Log;

import com.mimebex.drivingtest2.core.GSensorControl;

import java.io.UnsupportedEncodingException;

public class SensorRecv {
	static int nDataLength = 0;
	
	private static SensorRecv sr_instance = null;
	
	private static final int SENSOR_DATA_LENGTH = 18;
	private static final int SENSOR_LENGTH = 21;
	
	/**
	 * Parser mode: 0 searches for a header, 1 reads a sensor payload, 2 reads a GPS sentence.
	 */
	private int nMsgType = 0;
	
	private byte[] headerBuffer = new byte[7];
	private byte[] sensorBuffer = new byte[SENSOR_DATA_LENGTH];
	private byte[] gpsBuffer = new byte[200];
	
	private int headIndex = 0;
	private int sensorIndex = 0;
	private int gpsIndex = 0;
	
	/**
	 * Ten most recent speed samples, newest at index 9; their mean becomes fSpeed.
	 */
	private float[] fTempSpeed = new float[10];
	/**
	 * Encoder distance and seconds counter from the previous frame, used to form per-frame deltas;
	 * both start at 0.
	 */
	private long oldForward = 0;
	private int oldSec = 0;
	
	private static float accelMaxGasokdo = 0, accelMinGasokdo = 0;
	private static float BulgaMaxGasokdo = 0, BulgaMinGasokdo = 0;
	private static float breakMaxGasokdo = 0, breakMinGasokdo = 0;
	
	/**
	 * Creates the instance on first call and returns the same object afterwards.
	 */
	public static SensorRecv getInstance() {
		if(sr_instance == null)
			sr_instance = new SensorRecv();
		return sr_instance;
	}
	
	public void OnCommunication(byte recvData){
		if(nMsgType == 0){
			headerBuffer[headIndex++] = recvData;
			
			// A first byte other than '$' is dropped at once, so the search resynchronises on the
			// next '$'.
			if(headerBuffer[0] != '$'){
				headIndex = 0;
			}else if(headIndex >= 7){
				if(headerBuffer[0] == '$' && headerBuffer[1] == 'S' && headerBuffer[2] == 'E' && headerBuffer[3] == 'N' && headerBuffer[4] == 'S' && headerBuffer[5] == 'O' && headerBuffer[6] == 'R'){
					nMsgType = 1;
					headIndex = 0;
				}else if(headerBuffer[0] == '$' && headerBuffer[1] == 'G' && headerBuffer[2] == 'P' && headerBuffer[3] == 'G' && headerBuffer[4] == 'G' && headerBuffer[5] == 'A' && headerBuffer[6] == ','){
					nMsgType = 2;
					headIndex = 0;
				}else{
					headIndex = 0;
				}
			}
		}else if(nMsgType == 1){ // Sensor 
			// The sensor record has no terminator or checksum; exactly 18 bytes are taken, and the
			// mode returns to header search before decoding.
			sensorBuffer[sensorIndex++] = recvData;
			if(sensorIndex >= SENSOR_DATA_LENGTH){
				sensorIndex = 0;
				nMsgType = 0;
				
				SensorRead();
			}
		}else{
			gpsBuffer[gpsIndex++] = recvData;
			
			// A carriage return (13) ends the sentence; the 200-byte cap keeps the index inside
			// gpsBuffer.
			if(recvData == 13 || gpsIndex >= 200){
				if(gpsIndex >= 200){
					Log.d("jwm", "gpsIndex >= 200");
				}
				
				gpsIndex = 0;
				nMsgType = 0;
				
				GPSReadGPGGA();
			}
		}
	}
	
	private void GPSReadGPGGA(){
		// Any parse failure, such as a short sentence or a malformed number, is swallowed and
		// leaves the earlier position, satellite count and lastGPSRecvTime unchanged.
		try{
			// The header already consumed "$GPGGA,", so index 0 is UTC time, 1 latitude
			// (ddmm.mmmm), 3 longitude (dddmm.mmmm) and 6 the satellite count.
			String []sArray = new String(gpsBuffer, 0, gpsBuffer.length, "UTF-8").split(",");
			// Without a fix the position fields come empty: no satellites (GPS not connected), and the
			// last position stays.
			if(sArray[1].length() == 0){
				GlobalValues.getInstance().nConnectGPS = 0;
				return;
			}
			// Degrees and minutes become decimal degrees: "3733.5000" gives 37 + 33.5/60 =
			// 37.5583.
			double degrees = Double.parseDouble(sArray[1].substring(0,2));
			double minutes = Double.parseDouble(sArray[1].substring(2))/60;
			GlobalValues.getInstance().nLatitude = degrees + minutes;
			// Longitude carries three degree digits: "12658.2000" gives 126 + 58.2/60 = 126.97.
			degrees = Double.parseDouble(sArray[3].substring(0,3));
			minutes = Double.parseDouble(sArray[3].substring(3))/60;
			GlobalValues.getInstance().nLongitude = degrees + minutes;

			GlobalValues.getInstance().nConnectGPS = Integer.parseInt(sArray[6]);
			
			GlobalValues.getInstance().lastGPSRecvTime = System.currentTimeMillis();
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}catch(NumberFormatException e) {
                } catch (Exception e) {
                }
	}
	
	/**
	 * Decodes the little-endian record: bytes 0-3 encoder count, 4-5 seconds, 6-7 RPM count, 8-11
	 * switch bits and 17 a signed acceleration in hundredths.
	 */
	private void SensorRead(){
		GlobalValues.getInstance().lastSensorRecvTime = System.currentTimeMillis();
		
		// Encoder
		long lTemp = sensorBuffer[0] & 0xFF;
		// The masks strip the sign extension from byte promotion: bytes 0x10,0x27,0,0 give 0x2710
		// = 10000.
		lTemp = lTemp + ((long)sensorBuffer[1] << 8 & 0xFF00);
		lTemp = lTemp + ((long)sensorBuffer[2] << 16 & 0xFF0000);
		lTemp = lTemp + ((long)sensorBuffer[3] << 24 & 0xFF000000L);
		
		// Clamping a blank or non-positive factor to "1" keeps the divisor below positive.
		if(GlobalValues.getInstance().sCarEncoder.trim().length() == 0 || Float.parseFloat(GlobalValues.getInstance().sCarEncoder) <= 0) GlobalValues.getInstance().sCarEncoder = "1";

		// Distance is 10000 × count / factor: count 5000 with factor "2" gives 25000. An unchanged
		// value sets nStatusEncoder to 0.
		long forward = (long) (10000 * lTemp / Float.parseFloat(GlobalValues.getInstance().sCarEncoder));
		if(GlobalValues.getInstance().nForward == forward){
			GlobalValues.getInstance().nStatusEncoder = 0;
		}else{
			GlobalValues.getInstance().nStatusEncoder = 1;
		}
		GlobalValues.getInstance().nSensorEncoder = lTemp;
		
		// Sec
		int nTemp = sensorBuffer[4] & 0xFF;
		nTemp = nTemp + (sensorBuffer[5] << 8 & 0xFF00);
		
		GlobalValues.getInstance().nSensorSec = nTemp;
		GlobalValues.getInstance().nForward = forward;
		
		// On the first frame both baselines are 0, so the first delta covers the whole counter
		// value.
		float forwardDelta = GlobalValues.getInstance().nForward - oldForward;
		float secDelta = GlobalValues.getInstance().nSensorSec - oldSec;
		
		float speedSample = 0.0f;
		float averageSpeed = 0.0f;
		// Shifts the window left and sums the nine kept samples. Startup zeros stay in the mean,
		// so fSpeed ramps up over the first ten frames.
		for(int i=0 ; i<9 ; i++){
			fTempSpeed[i] = fTempSpeed[i+1];
			averageSpeed += fTempSpeed[i];
		}
		
		// If the seconds counter did not advance or went backwards, the previous sample is
		// repeated instead of dividing by zero or a negative. Otherwise forwardDelta 500 over
		// secDelta 5 gives 0.36 × 500 / 5 = 36.
		if(secDelta <= 0.0d)
			speedSample = fTempSpeed[8];
		else
			speedSample = (float) (0.36 * forwardDelta/secDelta);
		
		fTempSpeed[9] = speedSample;
		averageSpeed += fTempSpeed[9];
		
		if(averageSpeed != 0){
			GlobalValues.getInstance().fSpeed = averageSpeed/10;
		}else{
			GlobalValues.getInstance().fSpeed = 0.0f;
		}
		
		oldForward = GlobalValues.getInstance().nForward;
		oldSec = GlobalValues.getInstance().nSensorSec;
		
		// RPM
		nTemp = sensorBuffer[6] & 0xFF;
		nTemp = nTemp + (sensorBuffer[7] << 8 & 0xFF00);
		
		GlobalValues.getInstance().nSensorRPM = nTemp;
		
		// The RPM factor is clamped like the encoder factor, so raw 1200 with factor "0.5" gives
		// nRPM 600; above 150, bEngineOn becomes true.
		if(GlobalValues.getInstance().sCarRpm.trim().length() == 0 || Float.parseFloat(GlobalValues.getInstance().sCarRpm) <= 0) GlobalValues.getInstance().sCarRpm = "1";
		GlobalValues.getInstance().nRPM = (int) (GlobalValues.getInstance().nSensorRPM * Float.parseFloat(GlobalValues.getInstance().sCarRpm));
		
		// Accel
		if((sensorBuffer[8] & 0x01) == 0x01){
			GlobalValues.getInstance().nSensorAccel = 1;
		}else{
			GlobalValues.getInstance().nSensorAccel = 0;
		}
		
		// Gear
		boolean bUp = false, bDown = false;
		if((sensorBuffer[9] & 0x01) == 0x01){
			
		}
		if((sensorBuffer[9] & 0x02) == 0x02){
			
		}
		if((sensorBuffer[9] & 0x04) == 0x04){
			bUp = true;
		}
		if((sensorBuffer[9] & 0x08) == 0x08){
			bDown = true;
		}
		
		// For car type "3", down maps to 0, up to 1 and neither to 2, with down winning if both
		// are set. Other types map up to 1, down to 2 and neither to 0, with up winning.
		if(GlobalValues.getInstance().sCarType.equals("3")){
			if(bDown){
				GlobalValues.getInstance().nSensorGear = 0;
			}else{
				if(bUp){
					GlobalValues.getInstance().nSensorGear = 1;
				}else{
					GlobalValues.getInstance().nSensorGear = 2;
				}
			}
		}else{
			if(bUp){ // UP
				GlobalValues.getInstance().nSensorGear = 1;
			}else{
				if(bDown){ // Down
					GlobalValues.getInstance().nSensorGear = 2;
				}else{
					GlobalValues.getInstance().nSensorGear = 0;
				}
			}
		}
		
		// Winker
		if((sensorBuffer[10] & 0x03) == 0x03){
			// Both low bits give code 3, 0x01 alone gives 1 and 0x02 alone gives 2. Each case
			// stamps its own time.
			GlobalValues.getInstance().nDelayWinkerRight = System.currentTimeMillis();
			GlobalValues.getInstance().nSensorWinker = 3;
		}else{
			if((sensorBuffer[10] & 0x01) == 0x01){
				GlobalValues.getInstance().nDelayWinkerDanger = System.currentTimeMillis();
				GlobalValues.getInstance().nSensorWinker = 1;	
			}else{
				if((sensorBuffer[10] & 0x02) == 0x02){
					GlobalValues.getInstance().nDelayWinkerLeft = System.currentTimeMillis();
					GlobalValues.getInstance().nSensorWinker = 2;	
				}else{
					// With neither bit set, the last code is kept until all three stamps are over
					// 500 ms old, so short gaps between pulses do not clear it.
					if(!(GlobalValues.getInstance().nDelayWinkerDanger + 500 < System.currentTimeMillis() && 
							GlobalValues.getInstance().nDelayWinkerLeft + 500 < System.currentTimeMillis() &&
							GlobalValues.getInstance().nDelayWinkerRight + 500 < System.currentTimeMillis())){
												
					}else{
						GlobalValues.getInstance().nSensorWinker = 0;
					}
				}
			}
		}
		
		// Brake
		if((sensorBuffer[10] & 0x04) == 0x04){ 
			GlobalValues.getInstance().nSensorBrake = 1;
		}else{
			GlobalValues.getInstance().nSensorBrake = 0;
		}
		
		// Start
		if(GlobalValues.getInstance().nRPM > 150){
			GlobalValues.getInstance().bEngineOn = true;
		}else{
			GlobalValues.getInstance().bEngineOn = false;
		}
		
		// KeyOn
		if((sensorBuffer[10] & 0x40) == 0x40){
			GlobalValues.getInstance().bSensorKeyOn = true;
		}else{
			GlobalValues.getInstance().bSensorKeyOn = false;
		}
		
		// Key
		if((sensorBuffer[10] & 0x80) == 0x80){
			GlobalValues.getInstance().bSensorKey = true;
			// bDelaySensorKey is latched true here and is not cleared in this class.
			GlobalValues.getInstance().bDelaySensorKey = true;
		}else{
			GlobalValues.getInstance().bSensorKey = false;
		}
		
		// Belt
		if((sensorBuffer[11] & 0x01) == 0x01){
			// The belt bit is inverted: a set bit reports false.
			GlobalValues.getInstance().bSeosorBelt = false;
		}else{
			GlobalValues.getInstance().bSeosorBelt = true;
		}
		
		// Sidebrake
		if((sensorBuffer[11] & 0x02) == 0x02){
			GlobalValues.getInstance().bSeosorSidebreak = true;
		}else{
			GlobalValues.getInstance().bSeosorSidebreak = false;
		}
		
		// Door
		if((sensorBuffer[11] & 0x04) == 0x04){
			GlobalValues.getInstance().bSeosorDoor = true;
		}else{
			GlobalValues.getInstance().bSeosorDoor = false;
		}
		
		// Clutch
		if((sensorBuffer[11] & 0x08) == 0x08){
			GlobalValues.getInstance().nSensorClutch = 1;
		}else{
			GlobalValues.getInstance().nSensorClutch = 0;
		}
		
		// Gasokdo
		GlobalValues.getInstance().fGasokdo = GSensorControl.getInstance().GetAvg(sensorBuffer[17] / 100.0f);
		GSensorControl.getInstance().QstackAdd(sensorBuffer[17] / 100.0f);
		
		// The peak trackers run after fGasokdo is updated, so they see this frame's value.
		OnBreakGasokdo();
		OnAccelGasokdo();
		OnBulgaGasokdo();
	}
	
	private void OnBulgaGasokdo()
	{
		// While accelerating without braking, the largest fGasokdo is kept.
		if(GlobalValues.getInstance().nSensorAccel > 0 && GlobalValues.getInstance().nSensorBrake <= 0){
			if(GlobalValues.getInstance().fBulgaGasokdo < GlobalValues.getInstance().fGasokdo) {
				GlobalValues.getInstance().fBulgaGasokdo = GlobalValues.getInstance().fGasokdo;
			}
		}
	}
	
	private void OnBreakGasokdo()
	{
		// While braking, the largest fGasokdo is kept.
		if(GlobalValues.getInstance().nSensorBrake > 0){
			if(GlobalValues.getInstance().fBreakGasokdo < GlobalValues.getInstance().fGasokdo) {
				GlobalValues.getInstance().fBreakGasokdo = GlobalValues.getInstance().fGasokdo;
			}
		}
	}
	
	private void OnAccelGasokdo()
	{
		// While accelerating without braking, the smallest fGasokdo is kept. Because the reset
		// sets 0, only values below 0 are recorded.
		if(GlobalValues.getInstance().nSensorAccel > 0 && GlobalValues.getInstance().nSensorBrake <= 0){
			if(GlobalValues.getInstance().fAccelGasokdo > GlobalValues.getInstance().fGasokdo) {
				GlobalValues.getInstance().fAccelGasokdo = GlobalValues.getInstance().fGasokdo;
			}
		}
	}
	
	public void ResetBulgaGasokdo()
	{
		// Sets the reported peak back to 0 so tracking restarts from the next frame.
		BulgaMinGasokdo = BulgaMaxGasokdo = GlobalValues.getInstance().fGasokdo;
		GlobalValues.getInstance().fBulgaGasokdo = 0;
	}
	
	public void ResetAccelGasokdo()
	{
		accelMinGasokdo = accelMaxGasokdo = GlobalValues.getInstance().fGasokdo;
		GlobalValues.getInstance().fAccelGasokdo = 0;
	}
	
	public void ResetBreakGasokdo()
	{
		breakMinGasokdo = breakMaxGasokdo = GlobalValues.getInstance().fGasokdo;
		GlobalValues.getInstance().fBreakGasokdo = 0;
	}
}
