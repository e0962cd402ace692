/*
 * Background thread that walks an ordered list of course points loaded from the road table and
 * decides when the car has entered each one, passing the entered row to DashBoard.ContentJinip.
 * Every 500 ms it scans forward from ContentNumber. Where a point has an encoder mark and
 * Bluetooth is connected, it compares the travelled distance nForward against that mark; otherwise
 * it uses GPS distance to the point's coordinates. An entry marks the row, records the forward
 * reading, and for certain titles moves ContentNumber past it. The loop runs until
 * SetState(THREAD_DONE) and skips the scan while DashBoard.PauseRoadControl is set.
 */
package com.mimebex.drivingtest2.core;

import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.mimebex.drivingtest2.DashBoard;
import com.mimebex.drivingtest2.DrivingTest2Activity;
import com.mimebex.drivingtest2.GlobalValues;
import com.mimebex.drivingtest2.database.RoadDatabase;

public class RoadControl extends Thread{

    /**
     * Index of the first row still to be searched; IncrementContent sets it to one past the last
     * boundary row entered.
     */
    private int ContentNumber;

    private RoadDatabase[] roadDatabase;

    /**
     * Set by SwapGugan. While it is set, an encoder point not yet reached does not halt the scan,
     * and the next boundary row is entered at once with the carried speed.
     */
    private boolean bSwapGugan = false;
    /**
     * Last speed other than "0" passed during a scan, copied onto the boundary row entered during
     * a swap.
     */
    private String sSwapSpeed = "0";
    /**
     * Forward reading at the last entry plus the entry distance; it offsets every encoder
     * threshold.
     */
    long jinipDistance;

    private DashBoard mDashBoard;

    /**
     * Target of a pending approach, filled by FirstApproch and checked on every loop pass while
     * approchControl is true.
     */
    int approchContentNumber;
    boolean approchControl;
    double approchGPS;
    double approchGPS1;
    double approchDistance;

    /**
     * Snapshot taken at an intersection row so that, if the GPS fix has not changed, its distance
     * can be updated from encoder travel instead.
     */
    double oldLatitude;
    double oldLongitude;
    long oldForward;
    double oldDistance;


    public double TempDistance = 0;

    /* 쓰레드 상태 */
    volatile int mState;

    public static final int THREAD_DONE = 0;
    public static final int THREAD_RUNNING = 1;

    private static RoadControl roadcontrol_instance = null;


    /**
     * Loads the rows immediately, so mDashBoard.sCourse and the shared database must be ready
     * before construction.
     */
    public RoadControl(DashBoard _dashboard)
    {
        mDashBoard = _dashboard;
        ContentNumber = 0;
        LoadDB();
    }

    private void IncrementContent(int _num)
    {
        ContentNumber = _num + 1;
    }


    /**
     * Each pass through the loop either enters a row and returns, stops at a boundary row, or
     * moves on to the next row. The index ContentNumber+i can run past the array end, and the
     * catch below then ends the scan quietly.
     */
    private void SearchContentPoint()
    {
        try {
            for (int i = 0; i < roadDatabase.length; i++) {
                double GPS = Double.parseDouble(roadDatabase[ContentNumber + i].gps);
                double GPS1 = Double.parseDouble(roadDatabase[ContentNumber + i].gps1);

                double GPSDistance;

                // An unchanged latitude and longitude since the last snapshot means no new fix, so
                // the previous distance is reduced by encoder progress instead.
                if (oldDistance != 0 && roadDatabase[ContentNumber + i].title.equals("교차로")
                        && oldLatitude == GlobalValues.getInstance().nLatitude && oldLongitude == GlobalValues.getInstance().nLongitude) {
                    GPSDistance = DistanceEncoder(oldDistance);
                    SetOldValue(GPSDistance);
                } else {
                    GPSDistance = DistancePointToPoint(GPS, GPS1, GlobalValues.getInstance().nLatitude, GlobalValues.getInstance().nLongitude);
                    if (roadDatabase[ContentNumber + i].title.equals("교차로"))
                        SetOldValue(GPSDistance);
                }

                // At the start of the course the first row is entered unconditionally at distance
                // 0.
                if (ContentNumber == 0) {
                    ContentJinip(ContentNumber + i, 0);
                    return;
                }

                // 엔코더 값이 있고 bluetooth 연결 시에는 엔코더 거리로 진입을 판정한다.
                if (Double.parseDouble(roadDatabase[ContentNumber + i].encoder) > 0 && GlobalValues.getInstance().bConnectBluetooth) {
                    double nDbEncoder = Double.parseDouble(roadDatabase[ContentNumber + i].encoder);
                    double nDbArea = Integer.parseInt(roadDatabase[ContentNumber + i].area);

                    if (!roadDatabase[ContentNumber + i].jinip && nDbEncoder - nDbArea + jinipDistance <= GlobalValues.getInstance().nForward) {
                        ContentJinip(ContentNumber + i, nDbArea);
                        return;
                    } else if(roadDatabase[ContentNumber + i].jinip || bSwapGugan){
                        // nothing
                    } else{
                        return;
                    }
                } else {
                    // The GPS radius is area plus a speed margin; an area of 20 at an fSpeed of 55
                    // enters within 30.
                    if (!roadDatabase[ContentNumber + i].jinip && IncrementArea(ContentNumber + i) >= GPSDistance) {
                        ContentJinip(ContentNumber + i, GPSDistance);
                        return;
                    }
                }

                if(!roadDatabase[ContentNumber + i].speed.equals("0"))
                    sSwapSpeed = roadDatabase[ContentNumber + i].speed;

                // Rows with these titles end the scan. During a swap the row is entered with the
                // carried speed and the flag is cleared; otherwise the row is announced as the
                // next section and its distance is shown on the board.
                if (roadDatabase[ContentNumber + i].title.equals("출발") ||
                        roadDatabase[ContentNumber + i].title.equals("주차") ||
                        roadDatabase[ContentNumber + i].title.equals("교차로") ||
                        roadDatabase[ContentNumber + i].title.equals("종료")) {
                    if(bSwapGugan)
                    {
                        roadDatabase[ContentNumber + i].speed = sSwapSpeed;
                        ContentJinip(ContentNumber + i, 0);
                        bSwapGugan = false;
                        return;
                    }
                    else
                    {
                        SendNextGugan(ContentNumber + i);
                        JwmCore.getInstance().SetBoardText(String.format("%.2f", GPSDistance));
                        return;
                    }
                }

            }
        } catch (ArrayIndexOutOfBoundsException e) {
            //배열 끝을 넘어가면 탐색 종료
        }
    }

    public void SwapGugan()
    {
        bSwapGugan = true;
    }

    private void SetOldValue(double _distance)
    {
        oldLatitude = GlobalValues.getInstance().nLatitude;
        oldLongitude = GlobalValues.getInstance().nLongitude;
        oldForward = GlobalValues.getInstance().nForward;
        oldDistance = _distance;
    }

    /**
     * Shows the row's name, or its title when the name is empty.
     */
    private void SendNextGugan(int _id)
    {
        Message msg = mDashBoard.mDashHandler.obtainMessage(DashBoard.HANDLE_MSG_CHANGE_GUGAN);
        Bundle bd = new Bundle();
        if(roadDatabase[_id].name.length() <= 0)
            bd.putString("nextGugan", roadDatabase[_id].title);
        else
            bd.putString("nextGugan", roadDatabase[_id].name);
        msg.setData(bd);
        mDashBoard.mDashHandler.sendMessage(msg);
    }

    /**
     * Adds 5, 10, 15 or 20 once fSpeed reaches 40, 50, 60 or 70; rows titled "ITAL" get no margin.
     */
    private int IncrementArea(int _id)
    {
        int nArea = Integer.parseInt(roadDatabase[_id].area);
        if (!roadDatabase[_id].title.equals("ITAL")) {
            if (GlobalValues.getInstance().fSpeed >= 70) {
                nArea += 20;
            } else if (GlobalValues.getInstance().fSpeed >= 60) {
                nArea += 15;
            } else if (GlobalValues.getInstance().fSpeed >= 50) {
                nArea += 10;
            } else if (GlobalValues.getInstance().fSpeed >= 40) {
                nArea += 5;
            }
        }
        return nArea;
    }


    private void FirstApproch(int _id, double _gps, double _gps1, double _distance)
    {
        approchContentNumber = _id;
        approchControl = true;
        approchGPS = _gps;
        approchGPS1 = _gps1;
        approchDistance = _distance;
    }


    private void ResetApproch()
    {
        approchControl = false;
    }

    /**
     * The margin is added to the current distance, and entry happens once the sum reaches the
     * stored distance. Example: stored 30, measured 22 at fSpeed 62 gives 22+15 = 37, which is at
     * least 30, so the row is entered.
     */
    private void ContentApproch()
    {
        //보정치 계산
        int nArea = 0;
        if (GlobalValues.getInstance().fSpeed >= 70) {
            nArea += 20;
        } else if (GlobalValues.getInstance().fSpeed >= 60) {
            nArea += 15;
        } else if (GlobalValues.getInstance().fSpeed >= 50) {
            nArea += 10;
        } else if (GlobalValues.getInstance().fSpeed >= 40) {
            nArea += 5;
        }

        double GPSDistance = DistancePointToPoint(approchGPS,approchGPS1,
                GlobalValues.getInstance().nLatitude,
                GlobalValues.getInstance().nLongitude);

        GPSDistance = GPSDistance+nArea;

        if(GPSDistance >= approchDistance)
        {
            ContentJinip(approchContentNumber, approchDistance);
        }
    }

    /**
     * The row is marked entered before the dashboard is told, so later scans treat it as done. Any
     * pending approach is always cleared afterwards.
     */
    private void ContentJinip(int _id, double _gpsDistance)
    {
        TempDistance = _gpsDistance;

        roadDatabase[_id].jinip = true;
        mDashBoard.ContentJinip(roadDatabase[_id], _gpsDistance);

        // "ITAL" rows leave jinipDistance untouched, so encoder thresholds stay measured from the
        // previous entry.
        if(!roadDatabase[_id].title.equals("ITAL"))
            jinipDistance = (long)(GlobalValues.getInstance().nForward + _gpsDistance);

        if (roadDatabase[_id].title.equals("출발") ||
                roadDatabase[_id].title.equals("주차") ||
                roadDatabase[_id].title.equals("로타리") ||
                roadDatabase[_id].title.equals("교차로")
                ) {
            // Clears the intersection snapshot so the next intersection measures by GPS first.
            oldDistance = 0;
            IncrementContent(_id);
        }
        ResetApproch();
    }

    //////////////////////////////////////////////
//       전달되는 정보는
//       목표점의 - latitude, longitude 범위에 의해서
//       진입함수를 통해 해당컨텐츠 내용출력
    //////////////////////////////////////////////

    @Override
    public void run() {
        mState = THREAD_RUNNING;
        Log.d("jwm","roadcontrol thread start");
        // Polls every 500 ms; an interrupt is only printed, and the loop goes on until mState
        // changes.
        while (mState == THREAD_RUNNING) {
            if(!mDashBoard.PauseRoadControl)
            {
                SearchContentPoint();
            }

            if (approchControl) {
                ContentApproch();
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.d("jwm", "roadcontrol thread stop!!");
    }

    public void SetState(int state)
    {
        mState = state;
    }

    /**
     * Parameters are latitude then longitude for each point; Location.distanceTo returns metres as
     * a float, widened here to double.
     */
    public double DistancePointToPoint(Double n1Point1, Double n1Point2, Double n2Point1, Double n2Point2){
        Location locationPoint1 = new Location("locationPoint1");
        locationPoint1.setLatitude(n1Point1);
        locationPoint1.setLongitude(n1Point2);

        Location locationPoint2 = new Location("locationPoint2");
        locationPoint2.setLatitude(n2Point1);
        locationPoint2.setLongitude(n2Point2);

        return locationPoint2.distanceTo(locationPoint1);
    }

    /**
     * If nForward has gone backwards, oldForward is rebased so the travelled difference becomes 0.
     * Example: oldDistance 40, oldForward 1000, nForward 1550 gives 40 - 550/100 = 35, because the
     * long division truncates 5.5 to 5.
     */
    private double DistanceEncoder(double _distance)
    {
        if(oldForward > GlobalValues.getInstance().nForward)
        {
            oldForward = GlobalValues.getInstance().nForward;
        }
        return _distance - (GlobalValues.getInstance().nForward-oldForward)/100;
    }

    private void LoadDB()
    {
        // Single quotes in the course name are doubled so they stay inside the SQL string literal.
        String sql = "select * from road where course = '" + String.valueOf(mDashBoard.sCourse).replace("'", "''") + "'";
        Cursor c = DrivingTest2Activity.clsDatabase.SqlSelectDB(sql);

        // Reads the current row before moveToNext, picking columns 3 to 12 by position, so the
        // road table's column order must match these assignments.
        roadDatabase = new RoadDatabase[c.getCount()];

        for(int i=0; i<c.getCount(); i++)
        {
            roadDatabase[i] = new RoadDatabase();
            // Rows titled "주차" are stored with the title "VOID".
            if(c.getString(3).equals("주차"))
                roadDatabase[i].title = "VOID";
            else
                roadDatabase[i].title = c.getString(3);
            roadDatabase[i].detailTime = c.getString(4);
            roadDatabase[i].content = c.getString(5);
            roadDatabase[i].gps = c.getString(6);
            roadDatabase[i].gps1 = c.getString(7);
            roadDatabase[i].name = c.getString(8);
            roadDatabase[i].speed = c.getString(9);
            roadDatabase[i].gamjeom_enable = c.getString(10);
            roadDatabase[i].encoder = c.getString(11);
            roadDatabase[i].area = c.getString(12);
            roadDatabase[i].jinip = false;
            Log.d("jwm", roadDatabase[i].title);
            c.moveToNext();
        }
        c.close();
    }
}
