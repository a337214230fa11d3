package com.yy.remotedata;

public class RemoteDataDim {

	public static final String LOG_DIR = "remoteData";


	public static final int GET_SESSION_TIMEOUT = 60;
	public static final int GET_SESSION_SLEEP = 1000;


	public static final int RESPONSE_TIMEOUT = 60;
	public static final int RESPONSE_SLEEP = 1000;


	public static final int RESULT_WAITING_TIMEOUT = 60;
	public static final int RESULT_WAITING_SLEEP = 200;


	public static final String IDENTITY_EXECUTOR = "executor";
	public static final String IDENTITY_PROMOTER = "promoter";

	public static final String IDENTITY_SERVER = "server";


	public static final String ACTION_REGIST = "regist";
	public static final String ACTION_REGIST_BACK = "registBack";

	public static final String ACTION_DB_SELECT = "dbSelect";

	public static final String ACTION_HTTP_REQUEST = "httpRequest";

	public static final String ACTION_RESPONSE = "response";

}
