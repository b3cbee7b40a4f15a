/*
 * Groups task values for six categories, everyday, new user, advance and three fission groups,
 * each as a nested object, and flattens each group into a fixed-order int array. Each getXArr
 * method copies the current nested values into a cached array field and returns that same array on
 * every call, so callers share one instance and a later call overwrites earlier results. Each
 * getter dereferences its nested object, so it throws NullPointerException when that object is
 * null.
 */
package com.melnoro.ednet.retrofit.model.task;

import java.io.Serializable;

public class FinishWorkDetailData implements Serializable {
    public EveryDayData everyday;
    public NewUserData newuser;
    public AdvanceData advance;
    public FissionData1 fission1;
    public FissionData2 fission2;
    public FissionData3 fission3;

    /**
     * This inner EveryDayData shadows the top-level task.EveryDayData inside this class, so the
     * everyday field uses this inner type.
     */
    public class EveryDayData implements Serializable {
        public int CLOCKIN;
        public int WRITE;
        public int VIEW5;
        public int SHARE1;
    }

    /**
     * Index order is fixed: 0 CLOCKIN, 1 WRITE, 2 VIEW5, 3 SHARE1.
     */
    public int[] everydayArr = new int[4];

    public int[] getEverydayArr() {
        everydayArr[0] = everyday.CLOCKIN;
        everydayArr[1] = everyday.WRITE;
        everydayArr[2] = everyday.VIEW5;
        everydayArr[3] = everyday.SHARE1;
        return everydayArr;
    }

    public class NewUserData implements Serializable {
        public int NEW1;
        public int LIKE1;
        public int USE1;
        public int LOGINPC;
    }

    /**
     * Index order is fixed: 0 NEW1, 1 LIKE1, 2 USE1, 3 LOGINPC.
     */
    public int[] newuserArr = new int[4];

    public int[] getNewuserArr() {
        newuserArr[0] = newuser.NEW1;
        newuserArr[1] = newuser.LIKE1;
        newuserArr[2] = newuser.USE1;
        newuserArr[3] = newuser.LOGINPC;
        return newuserArr;
    }

    public class AdvanceData implements Serializable {
        public int SHAREONCE;
        public int PUBLISH;
    }

    /**
     * Index order is fixed: 0 SHAREONCE, 1 PUBLISH.
     */
    public int[] advanceArr = new int[2];

    public int[] getAdvanceArr() {
        advanceArr[0] = advance.SHAREONCE;
        advanceArr[1] = advance.PUBLISH;
        return advanceArr;
    }

    public class FissionData1 implements Serializable {
        public int REGIST1;
    }

    public int[] fissionArr1 = new int[1];

    public int[] getFissionArr1() {
        fissionArr1[0] = fission1.REGIST1;
        return fissionArr1;
    }

    public class FissionData2 implements Serializable {
        public int INVITEBUY1M;
    }

    public int[] fissionArr2 = new int[1];

    public int[] getFissionArr2() {
        fissionArr2[0] = fission2.INVITEBUY1M;
        return fissionArr2;
    }

    public class FissionData3 implements Serializable {
        public int INVITEBUY1A;
    }

    public int[] fissionArr3 = new int[1];

    public int[] getFissionArr3() {
        fissionArr3[0] = fission3.INVITEBUY1A;
        return fissionArr3;
    }


}
