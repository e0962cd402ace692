package com.mimebex.drivingtest2;

/**
 * Process-wide state shared by all screens through getInstance(). Fields are plain and public, and
 * the defaults come from the constructor.
 */
public class GlobalValues {
	private static GlobalValues gv_instance;
	/**
	 * Time in ms of the last accepted tap. Screens ignore taps for 500 ms after it (DrivingTest for
	 * 1000 ms), and it can be set into the future to extend the block.
	 */
	public long lClickSec;

	// 시작화면...
	public String sTestingAdmin;
	public float fAccelGasokdo;
	public float fBreakGasokdo;
	public float fBulgaGasokdo;
	public float fGasokdo;
	String sTestingAdminName;

	// 연결정보....
	public boolean bEnabledWifi;
	public boolean bConnectWifi;
	public boolean bConnectSoc;
	public boolean bConnectBluetooth;
	// nConnectGPS => 0:연결안됨,1:GPS수신기연결,2:GPS모듈연결,3:연결
	boolean bConnectInnerGPS;
	public long lastGPSRecvTime;
	public int nConnectGPS;
	public String UseCourse; // 사용자가 선택한 코스

	// Wi-Fi 정보...
	public String Wifi_Name;
	public String Wifi_SSIDTYPE;
	public String Wifi_PWD;
	/**
	 * An empty value disables sending on the DrivingTest screen.
	 */
	public String ServerIP;
	public String ServerPort;
	// 버전 확인 페이지 주소 (비어 있으면 확인하지 않는다)
	public String VersionURL;
	// 음성파일 FTP 서버 주소 (설정의 음성 수신)
	public String WavServerIP;
	public boolean bSearchWifi;

	// 부제 및 음성설정값.....
	String sBuje;
	public String KindSound;

	public String sCarNo;
	/**
	 * DrivingTest appends this to the buje prefix and maps "1" and "2" to labels.
	 */
	public String sCarType;
	String sCarRpm;
	public String sCarEncoder;
	String sCarBluetoothNo;
	public Double nLatitude;
	public Double nLongitude;

	public boolean bAccelReverse;
	public long lastSensorRecvTime;

	public float fSpeed, fMaxSpeed;
	long nOldSensorEncoder, nSensorEncoder;
	// nForward => 0:중립, 1:전진, 2:후진
	public long nForward;
	int nSensorSec; // 초 단위의 Sensor값

	// nStatusEncoder => 0:초기값, 1:중립조작, 2:급정치, 3:급가속, 4:급감속
	public int nStatusEncoder;

	int nSensorRPM;
	public int nRPM;
	public int nSensorGear; // 001:일단, 002:이단, 003:삼단, 004:사단, 005:오단, 0006:육단,
							// 0007:후진

	public int nSensorWinker; // 00:OFF, 01:좌, 02:우, 04:비상, 08:와이퍼
	int nSensorHeadlight; // 00:OFF, 01:작등, 02:전조
	int nSensorHandle; // 00:O도, 01:중앙, 02:좌이탈, 03:우이탈
	public int nSensorClutch; // ff:OFF, 00:ON
	public int nSensorBrake; // ff:OFF, 00:ON
	public int nSensorAccel; // ff:OFF, 00:ON

	boolean bOldSecEngineOn;
	public boolean bEngineOn;
	public boolean bSensorKey;
	public boolean bDelaySensorKey;
	public boolean bSensorKeyOn;
	boolean bSeosorWiper;
	public boolean bSeosorDoor;
	public boolean bSeosorBelt;
	public boolean bSeosorSidebreak;

	// nDelayWinkerLeft, nDelayWinkerRight: 0:초기값, 1:조작한 후 신호대기(1000ms 안에 수신오면
	// 다음상태로, 2:직진상태
	long nDelayWinkerLeft, nDelayWinkerRight, nDelayWinkerDanger, nDelayWiper;
	public String oldCourse;

	/**
	 * The instance is created lazily on the first call, and later calls return that same instance.
	 */
	public static GlobalValues getInstance() {
		if (gv_instance == null) {
			gv_instance = new GlobalValues();
		}
		return gv_instance;
	}

	public GlobalValues() {
		lClickSec = 0;
		// 시작화면...
		sTestingAdmin = "";
		sTestingAdminName = "";
		// 연결정보....
		bEnabledWifi = false;
		bConnectWifi = false;
		bConnectSoc = false;
		bConnectBluetooth = false;
		bConnectInnerGPS = false;
		lastGPSRecvTime = 0;
		nConnectGPS = 0;
		UseCourse = "";
		// Wi-Fi 정보...
		Wifi_Name = "";
		Wifi_SSIDTYPE = "";
		Wifi_PWD = "";
		ServerIP = "";
		ServerPort = "";
		VersionURL = "";
		WavServerIP = "203.0.113.1";
		bSearchWifi = true;

		// Non-empty default so the prefix query in DrivingTest has a buje part before one is
		// chosen.
		sBuje = "0";
		KindSound = "KOR";

		// 장비 정보...
		sCarNo = "";
		sCarType = "";
		sCarRpm = "";
		sCarEncoder = "";
		sCarBluetoothNo = "";
		nLatitude = 0.0;
		nLongitude = 0.0;

		bAccelReverse = false;
		lastSensorRecvTime = 0;
		fSpeed = 0;
		fMaxSpeed = 0;
		nOldSensorEncoder = 0;
		nSensorEncoder = 0;
		nForward = 0;
		nSensorSec = 0;
		nStatusEncoder = 0;
		nSensorRPM = 0;
		nRPM = 0;
		nSensorGear = 0;
		nSensorWinker = 0;
		nSensorHeadlight = 0;
		nSensorHandle = 0;
		nSensorClutch = 0;
		nSensorBrake = 0;
		nSensorAccel = 0;
		bOldSecEngineOn = false;
		bEngineOn = false;
		bSensorKey = false;
		bDelaySensorKey = false;
		bSensorKeyOn = false;
		bSeosorWiper = false;
		bSeosorDoor = false;
		bSeosorBelt = false;
		bSeosorSidebreak = false;
		nDelayWinkerLeft = 0;
		nDelayWinkerRight = 0;
		nDelayWinkerDanger = 0;
		nDelayWiper = 0;
		oldCourse = "";
	}
}
