/*
 * STAND-IN for the exam centre's server, which cannot be had here. Not part of the app: it lives on
 * the test class path only, for tests and for trying the app by hand (README, "Exam centre server
 * stand-in").
 *
 * - Line socket: a "GIVEME,port,admin,cartype,buje" line is answered with
 *   "검정정보,<courses>,<count>,<jumin>,<number>,<name>,<x>,<y>,...," (UTF-8) built from the roster file;
 *   every line received (GIVEME, FILE,...) is printed and kept in {@link #received}.
 * - FTP (Apache FtpServer does the work) over a folder, with the two accounts the app logs in with.
 *   Today's yyyyMMdd folder is made on each FTP connect, so uploads land in it.
 *
 * Roster file (UTF-8): first line the courses (e.g. ABC); each further non-empty line one examinee,
 * "jumin,number,name[,x,y]". Every GIVEME gets the whole roster.
 *
 * Usage: ExamServer <roster> <ftp-folder> [socket-port 5000] [ftp-port 21] [host 127.0.0.1]
 */
package com.mimebex.drivingtest2.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class ExamServer {
	public final List<String> received = new CopyOnWriteArrayList<>();
	private final File roster;
	private final File folder;
	private ServerSocket socket;
	private FtpServer ftp;

	public ExamServer(File roster, File folder) {
		this.roster = roster;
		this.folder = folder;
	}

	public void start(String host, int socketPort, int ftpPort) throws Exception {
		socket = new ServerSocket(socketPort, 10, InetAddress.getByName(host));
		Thread t = new Thread(this::accept, "exam-socket");
		t.setDaemon(true);
		t.start();

		FtpServerFactory server = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(host);
		listener.setPort(ftpPort);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress(host);
		data.setPassiveExternalAddress(host);
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		server.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		for (String name : new String[] { "FTP_USER", "WAV_FTP_USER" }) {
			BaseUser user = new BaseUser();
			user.setName(name);
			user.setPassword(name.replace("USER", "PASSWORD"));
			user.setHomeDirectory(folder.getAbsolutePath());
			user.setAuthorities(List.<Authority>of(new WritePermission()));
			users.save(user);
		}
		server.setUserManager(users);
		server.getFtplets().put("today", new DefaultFtplet() {
			@Override
			public FtpletResult onConnect(FtpSession session) {
				new File(folder, new SimpleDateFormat("yyyyMMdd").format(new Date())).mkdirs();
				return FtpletResult.DEFAULT;
			}
		});
		ftp = server.createServer();
		ftp.start();
		System.out.println("exam server stand-in: socket " + host + ":" + socketPort + ", FTP " + host + ":" + ftpPort
				+ " over " + folder.getAbsolutePath());
	}

	public void stop() throws IOException {
		ftp.stop();
		socket.close();
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				new Thread(() -> serve(client), "exam-client").start();
			} catch (IOException e) {
				// server stopped
			}
		}
	}

	private void serve(Socket client) {
		try (client) {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = client.getOutputStream();
			for (String line; (line = in.readLine()) != null;) {
				System.out.println("received: " + line);
				received.add(line);
				if (line.startsWith("GIVEME,")) {
					out.write(reply().getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			}
		} catch (IOException e) {
			// client gone
		}
	}

	private String reply() throws IOException {
		List<String> lines = Files.readAllLines(roster.toPath(), StandardCharsets.UTF_8);
		StringBuilder examinees = new StringBuilder();
		int count = 0;
		for (String line : lines.subList(1, lines.size())) {
			if (line.trim().isEmpty())
				continue;
			String[] f = (line.trim() + ",,,,").split(",", -1);
			examinees.append(f[0]).append(',').append(f[1]).append(',').append(f[2]).append(',')
					.append(f[3]).append(',').append(f[4]).append(',');
			count++;
		}
		return "검정정보," + lines.get(0).trim() + "," + count + "," + examinees;
	}

	public static void main(String[] args) throws Exception {
		new ExamServer(new File(args[0]), new File(args[1])).start(args.length > 4 ? args[4] : "127.0.0.1",
				args.length > 2 ? Integer.parseInt(args[2]) : 5000, args.length > 3 ? Integer.parseInt(args[3]) : 21);
		Thread.currentThread().join();
	}
}
