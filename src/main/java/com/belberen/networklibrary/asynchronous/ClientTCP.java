/*
 * Maintains one TCP connection to a configurable server and carries length-prefixed JSON packages
 * over it. Open connects a SocketChannel in blocking mode, switches it to non-blocking and starts
 * a ReadThread that polls a Selector. Received bytes go to handleComingData, which reassembles
 * frames across reads and passes each parsed package to the TcpClientListener. Connection changes
 * reach the same listener through setConnected, Open and Close, and the shared isConnected flag is
 * what ends the read loop. A failed connect is retried through reConnectToServer, which calls Open
 * again after a pause until the retry counter is spent.
 */
package com.belberen.networklibrary.asynchronous;

import android.os.Handler;
import android.os.SystemClock;

import com.belberen.networklibrary.base.IClient;
import com.belberen.networklibrary.base.INetCmdHandler;
import com.belberen.networklibrary.base.INetCommPackage;
import com.belberen.networklibrary.base.ISecSession;
import com.belberen.networklibrary.util.NetWorkConstant;
import com.belberen.networklibrary.util.TMDPackage;
import com.belberen.networklibrary.util.TcpClientListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

/**
 *
 * TCP客户端类
 *
 */
public class ClientTCP implements IClient {

	public String LOT_TAG = "ClientTCP";

	private String m_ServerIP = "127.0.0.1";

	private int m_port = 7878;

	private InputStream m_ins;

	private OutputStream m_ops;

	private Socket m_Socket = null;

	private CountDownLatch m_CDL;

	private INetCommPackage m_resultPkg;

	private ISecSession mSession;

	private INetCmdHandler netCmdHandler;

	private ReadThread mReadThread = null;

	/**
	 * Read by the ReadThread loop on every pass, so setting it false from any thread ends that
	 * loop after the current select returns.
	 */
	public boolean isConnected = false;

	public Handler sendMsgHandler;

	public class ReadThread extends Thread {
		/**
		 * Takes at most 10240 bytes per channel read; a larger arrival is drained by repeated
		 * reads and concatenated before being handed on.
		 */
		private ByteBuffer mReadDataBuffer = ByteBuffer.allocate(10240);
		private final String LOG_TAG = "ClientTCP";

		@Override
		public void run() {
			super.run();
			try {
				// The selector outlives a thread unless Close has closed and nulled it, so a new
				// one is opened only in that case.
				if (mSelector == null) {
					mSelector = Selector.open();
				}
			} catch (IOException e) {
				setConnected(false);
			}
			try {
				// Registers for every operation the channel supports; interest is narrowed to
				// OP_READ only after the first read that returns data.
				mSocketChannel.register(mSelector, mSocketChannel.validOps());
			} catch (ClosedChannelException e) {
				setConnected(false);

			}
			// Counts consecutive idle selects: it rises after each select and is reset to 1 once
			// ready keys are handled, so 999 empty 100 ms waits in a row (about 100 seconds) mark
			// the link as lost.
			int count = 1;
			while (isConnected) {
				int select;
				try {
					select = mSelector.select(100);

					count++;
				} catch (Exception e) {
					setConnected(false);
					select = 0;
				}
				if (select == 0) {
					// 连续多次无数据时判定连接断开
					if (count == 1000) {
						setConnected(false);
						count = 1;
					}
					continue;
				}
				Iterator<SelectionKey> iterator;
				try {
					iterator = mSelector.selectedKeys().iterator();
				} catch (Exception e) {
					setConnected(false);
					continue;
				}
				while (iterator.hasNext()) {
					SelectionKey key = iterator.next();
					if (key.isReadable()) {
						SocketChannel channel = (SocketChannel) key.channel();
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						((Buffer) mReadDataBuffer).clear();
						int len;
						int readCount = 0;
						try {
							// Reads until the non-blocking channel has nothing more (0) or reports
							// end of stream (-1); each chunk is flipped, copied out and the buffer
							// cleared for the next read.
							while ((len = channel.read(mReadDataBuffer)) > 0) {
								((Buffer) mReadDataBuffer).flip();
								byte[] b = new byte[len];
								readCount += len;
								mReadDataBuffer.get(b);
								os.write(b);
								((Buffer) mReadDataBuffer).clear();
							}
							// Only a read that produced bytes is dispatched, so an empty wake-up
							// never reaches the frame parser.
							if (readCount > 0) {
								byte[] data = os.toByteArray();
								handleComingData(data);
								key.interestOps(SelectionKey.OP_READ);
							}
							// A final -1 means the peer closed the stream; it is reported as a
							// disconnect after any bytes already read were handled.
							if (len < 0) {
								setConnected(false);
							}
						} catch (Exception e) {
							setConnected(false);
						} finally {
							try {
								os.close();
							} catch (IOException e) {
								setConnected(false);
							}
						}
					}
					// The key must leave the selected set, otherwise it stays there and is handled
					// again on the next pass.
					iterator.remove();
				}
				count = 1;
			}
		}

		public void release() {
		}
	}

	public ClientTCP(TcpClientListener tcpListener) {
		this.tcpConnectionListener = tcpListener;
	}

	/**
	 * 设置连接监听器
	 * @param tcpListener
	 */
	public void setTcpConnectionListener(TcpClientListener tcpListener) {
		this.tcpConnectionListener = tcpListener;
	}

	/**
	 * 获得连接监听器
	 * @return 连接监听器
	 */
	public TcpClientListener getTcpConnectionListener() {
		return tcpConnectionListener;
	}

	/**
	 * 建立TCP连接
	 * @return true：连接建立成功，false：连接建立失败
	 */
	@Override
	public boolean Open() {
		// Blocks the calling thread while connecting, and through reConnectToServer possibly for
		// further attempts with pauses in between.
		InetSocketAddress inetSocketAddress = new InetSocketAddress(m_ServerIP, m_port);
		try {
			mSocketChannel = SocketChannel.open(inetSocketAddress);
			if (mSocketChannel != null) {
				mSocketChannel.socket().setTcpNoDelay(true);
				mSocketChannel.socket().setKeepAlive(true);
				mSocketChannel.socket().setSoTimeout(NetWorkConstant.SOCKET_TIME_OUT);
				mSocketChannel.configureBlocking(false);
			}
			isConnected = mSocketChannel.isConnected();
			if (isConnected) {
				// The old thread reference is dropped for a new thread; release has an empty body,
				// so it does not stop the earlier thread.
				if (mReadThread != null) {
					mReadThread.release();
					mReadThread = null;
				}
				mReadThread = new ReadThread();
				mReadThread.start();
			}
		} catch (IOException e) {
			// Failure is reported to the listener only when the retry counter is already zero;
			// otherwise a retry starts without a failure event.
			if (mReconnectNum == 0) {
				tcpConnectionListener.onServiceStatusConnectChanged(TcpClientListener.STATUS_CONNECT_FAILED);
			}
			reConnectToServer();
			return isConnected;
		}
		if (isConnected) {
			// Success refills the retry budget so a later drop gets the full number of attempts
			// again.
			mReconnectNum = NetWorkConstant.RE_CONNECT_TIMES;
			tcpConnectionListener.onServiceStatusConnectChanged(TcpClientListener.STATUS_CONNECT_SUCCESS);
		} else {
			if (mReconnectNum == 0) {
				tcpConnectionListener.onServiceStatusConnectChanged(TcpClientListener.STATUS_CONNECT_FAILED);
			}
			reConnectToServer();
		}
		return isConnected;
	}

	/**
	 * 断开TCP连接
	 */
	@Override
	public void Close() {
		// Fires STATUS_CONNECT_CLOSED on every call, including each retry from reConnectToServer.
		isConnected = false;
		tcpConnectionListener.onServiceStatusConnectChanged(TcpClientListener.STATUS_CONNECT_CLOSED);
		try {
			if (mSocketChannel != null) {
				mSocketChannel.socket().close();
			}
			if (mSelector != null) {
				mSelector.close();
				mSelector = null;
			}
		} catch (IOException e) {
		}
	}

	/**
	 * 设置服务器的IP和端口
	 * @param serverip 服务器IP
	 * @param serverport 服务器端口
	 */
	@Override
	public void setServer(String serverip, int serverport) {
		m_ServerIP = serverip;
		m_port = serverport;
	}

	/**
	 * 通过异步连接方式发送命令包
	 * @param incp 命令包
	 * @return 发送的字节数，-1：发送失败
	 */
	@Override
	public int sendCmdPackage(INetCommPackage incp) {
		// Frames the package as a 10-character zero-padded decimal count of its UTF-8 bytes
		// followed by the JSON text; a 42-byte JSON string goes out as "0000000042" plus the 42
		// bytes, 52 in all. Returns bytes written, or -1 when there is no channel or the write
		// fails, the latter also marking the client disconnected.
		ByteBuffer writeBuffer = null;
		int count = 0;
		try {
			String jsonString = incp.getPackageString();
			String stringLength = String.valueOf(jsonString.getBytes(Charset.forName("UTF-8")).length);
			while (stringLength.length() != 10) {
				stringLength = "0" + stringLength;
			}
			String toSendData = stringLength + jsonString;

			byte[] sendBuffers = toSendData.getBytes("utf-8");
			writeBuffer = ByteBuffer.wrap(sendBuffers);
			if (mSocketChannel == null) {
				return -1;
			}
			count = 0;
			// A non-blocking write may take only part of the buffer, so it repeats until
			// everything is written.
			while (writeBuffer.hasRemaining()) {
				count += mSocketChannel.write(writeBuffer);
			}
		} catch (Exception e) {
			setConnected(false);
			count = -1;
		}
		if (writeBuffer != null) {
			((Buffer) writeBuffer).clear();
		}
		return count;
	}

	public Selector mSelector = null;

	public SocketChannel mSocketChannel = null;

	private TcpClientListener tcpConnectionListener;

	// 当前重连次数
	private int mReconnectNum = NetWorkConstant.RE_CONNECT_TIMES;

	/**
	 * Each call uses up one attempt: close, wait 5 seconds, Open; a failing Open calls back here,
	 * so attempts chain until one connects or the counter reaches zero.
	 */
	public void reConnectToServer() {
		if (mReconnectNum > 0) {
			mReconnectNum--;
			Close();
			SystemClock.sleep(5000);
			try {
				Open();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 通过同步连接方式发送命令包
	 * @param incp 命令包
	 * @return 发送的字节数，-1：发送失败
	 */
	@Override
	public int PostCmdPackage(INetCommPackage incp) {
		// Sends the package text without the 10-character length header that sendCmdPackage adds,
		// and on a write error takes the reconnect path.
		ByteBuffer writeBuffer = null;
		int count = 0;
		try {
			String jsonString = incp.getPackageString();
			byte[] sendBuffers = jsonString.getBytes("utf-8");
			writeBuffer = ByteBuffer.wrap(sendBuffers);
			if (mSocketChannel == null) {
				return -1;
			}
			count = 0;
			while (writeBuffer.hasRemaining()) {
				count += mSocketChannel.write(writeBuffer);
			}
		} catch (IOException e) {
			reConnectToServer();
			count = -1;
		}
		if (writeBuffer != null) {
			((Buffer) writeBuffer).clear();
		}
		return count;
	}

	/**
	 * 设置命令处理器
	 * @param cmdHandler 命令处理器
	 */
	@Override
	public void SetCmdHandler(INetCmdHandler cmdHandler) {
		this.netCmdHandler = cmdHandler;
	}

	/**
	 * 设置会话
	 * @param isession 会话
	 */
	@Override
	public void SetSession(ISecSession isession) {
		this.mSession = isession;
	}

	/**
	 * 获取会话
	 * @return 会话
	 */
	@Override
	public ISecSession getSession() {
		return this.mSession;
	}

	/**
	 * 创建包
	 * @param apiname 方法名
	 * @param callseq 调用序列号
	 * @param data 数据
	 * @return 产生的包
	 */
	@Override
	public INetCommPackage CreatePackage(String apiname, int callseq, String data) {
		// Returns an empty TMDPackage; the arguments are not used, and callers fill it through
		// parseString.
		INetCommPackage ncp = new TMDPackage();
		return ncp;
	}

	/**
	 * Reassembly state kept between reads: totalLen is the expected frame size including the
	 * 10-byte header, tmpLen the bytes received for that frame, isComplete whether its header was
	 * read, tmpData the bytes buffered.
	 */
	private int totalLen = 0;

	private int tmpLen = 0;

	private boolean isComplete = false;

	private byte[] tmpData = new byte[0];

	/**
	 * Called by the read thread with each batch, which may hold part of a frame, exactly one, or
	 * one frame plus the start of the next; any exception, such as a non-numeric header, reports
	 * the connection closed.
	 */
	private void handleComingData(byte[] data) {

		try {
			// The first batch of a frame must begin with the header; for "0000000042" totalLen
			// becomes 42 + 10 = 52.
			if (!isComplete) {
				byte[] lengthHeader = new byte[10]; // 取json字符串长度的10个字节
				System.arraycopy(data, 0, lengthHeader, 0, 10);
				totalLen = Integer.valueOf(new String(lengthHeader, "utf-8")) + 10; // 计算这个包总共的长度
																			// =
																			// json串长度+
																			// 10个长度标识
				isComplete = true;
			}
			tmpLen = tmpLen + data.length; // 临时长度增加 当前接收的数据长度
			// With totalLen 52, a first batch of 30 bytes gives tmpLen 30 and is buffered here
			// until more arrives.
			if (totalLen > tmpLen) {
				// 总长度大于缓存的长度，说明包体未接收完成
				byte[] tmpBuffer = tmpData;
				tmpData = new byte[tmpBuffer.length + data.length]; // 扩大缓存字节数组tmpData
				System.arraycopy(tmpBuffer, 0, tmpData, 0, tmpBuffer.length); // 复制到新的缓存数组tmpData
				System.arraycopy(data, 0, tmpData, tmpBuffer.length, data.length);

			} else if (totalLen == tmpLen) {
				// 总长度等于缓存长度，说明刚好接受完毕
				byte[] tmpBuffer = tmpData;
				// A following batch of 22 bytes brings tmpLen to 52, so the buffered bytes are
				// decoded, the header dropped and the JSON parsed and delivered.
				tmpData = new byte[tmpBuffer.length + data.length];// 扩大空间
				System.arraycopy(tmpBuffer, 0, tmpData, 0, tmpBuffer.length);
				System.arraycopy(data, 0, tmpData, tmpBuffer.length, data.length);// 追加到临时的大数组后
				String cmd = new String(tmpData, "utf-8"); // 重新赋值到cmd
				cmd = cmd.substring(10, cmd.length());
				INetCommPackage ncp = this.CreatePackage("", 0, "");
				ncp = ncp.parseString(cmd);
				tcpConnectionListener.onMessageResponse(ncp);
				// clear data so can receive again
				isComplete = false;
				tmpData = new byte[0];
				totalLen = 0;
				tmpLen = 0;

			} else {
				// 接收长度超过包长度，先处理完整的包，再处理剩余数据
				int need = totalLen - (tmpLen - data.length);
				byte[] head = new byte[need];
				System.arraycopy(data, 0, head, 0, need);
				byte[] rest = new byte[data.length - need];
				System.arraycopy(data, need, rest, 0, rest.length);
				// Rolling tmpLen back to its value before this batch lets the call on head
				// complete the frame and reset state before rest is parsed as a new frame.
				tmpLen = tmpLen - data.length;
				handleComingData(head);
				handleComingData(rest);
			}

		} catch (Exception e) {
			setConnected(false);
		}
	}

	/**
	 * Every false value, even when already disconnected, sends STATUS_CONNECT_CLOSED to the
	 * listener; true is set without an event.
	 */
	public void setConnected(boolean b) {
		if (!b) {
			tcpConnectionListener.onServiceStatusConnectChanged(TcpClientListener.STATUS_CONNECT_CLOSED);
		}
		isConnected = b;

	}

	public boolean getConnected() {
		return isConnected;
	}

	public Handler getSendMsgHandler() {
		return sendMsgHandler;
	}
}
