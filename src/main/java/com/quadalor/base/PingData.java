/*
 * Runs the system ping command as a child process, either to test whether a host answers or to
 * capture its full report. It also holds a host, port, loss percentage and average time as an
 * immutable record.
 */
package com.quadalor.base;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 服务器地址的连接质量(丢包率、平均时间), 由系统 ping 命令测得
 */
public class PingData {
	private final String url_name;
	private final String url_port;
	private final int loss_chance;
	private final float avg_time;

	public PingData(String url, String port, int loss, float avg) {
		url_name = url;
		url_port = port;
		loss_chance = loss;
		avg_time = avg;
	}

	/** 主机能否 ping 通 */
	public static boolean pingHost(String host) {
		try {
			// Sends one echo with a 3-second deadline; ping exits with 0 only when a reply
			// arrived, so that exit status is the result, and a failure to start the process
			// counts as unreachable.
			Process p = Runtime.getRuntime().exec(new String[] { "ping", "-c", "1", "-w", "3", host });
			return p.waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** ping 命令的输出; 没有往返时间统计(主机不通)时返回 "" */
	public static String ping(String host) {
		StringBuilder sb = new StringBuilder();
		try {
			// Sends three echoes within 5 seconds; the output is read to the end before waitFor,
			// so the process cannot stall on a full pipe.
			Process p = Runtime.getRuntime().exec(new String[] { "ping", "-c", "3", "-w", "5", host });
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
			p.waitFor();
		} catch (Exception e) {
			return "";
		}
		String result = sb.toString();
		// Output that lacks either the loss line or the round-trip summary, which ping prints only
		// when replies came back, yields "".
		return result.contains("% packet loss") && result.contains("min/avg/max/mdev = ") ? result : "";
	}

	public String getUrl_name() {
		return url_name;
	}

	public String getUrl_port() {
		return url_port;
	}

	public int getLoss_chance() {
		return loss_chance;
	}

	public float getAvg_time() {
		return avg_time;
	}
}
