/*
 * Turns a GIF byte stream into a list of full-canvas bitmaps, each paired with its delay. decode
 * resets state, and readHeader reads the signature, screen size and global palette. readContents
 * then walks the blocks: a graphic control extension sets disposal, transparency and delay for the
 * next image, and each image is LZW-decoded into palette indexes, composed onto the prior canvas
 * and stored. Readers set status to 1 on bad or short reads, and the loops stop once hasError sees
 * it.
 */
package com.dorlavo.momark.view.view;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.Vector;

public class GifDecoder {
	//解码状态
	protected int status;
	protected InputStream input;
	//图像宽
	protected int screenWidth;
	//图像高
	protected int screenHeight;
	//全局颜色
	protected boolean globalColorFlag;
	//全局颜色大小
	protected int globalColorSize;
	//背景颜色索引
	protected int bgIndex;
	//像素宽高比
	protected int pixelAspect;
	//局部颜色
	protected boolean localColorFlag;
	//局部调色板大小
	protected int localColorSize;
	//是否交错
	protected boolean interlaced;
	// 活动色彩表
	protected int[] activeColors;
	//全局调色板
	protected int[] globalColors;
	//局部调色板
	protected int[] localColors;
	//当前渲染图片
	protected Bitmap currentFrame;
	//最后渲染图片
	protected Bitmap lastFrame;
	//帧左端和顶部
	protected int frameLeft;
	protected int frameTop;
	//帧宽和帧高
	protected int frameWidth;
	protected int frameHeight;
	//循环数量
	protected int loopCount=1;
	//数据块缓冲
	protected byte[] block=new byte[256];
	protected int blockSize=0;
	//处理 image data blocks
	protected short[] prefixTable;
	protected byte[] suffixTable;
	protected byte[] pixelStack;
	protected byte[] indexPixels;
	//帧集合
	protected Vector frames;
	protected int frameCount;
	//上一帧位置和宽高
	protected int lastFrameLeft;
	protected int lastFrameTop;
	protected int lastFrameWidth;
	protected int lastFrameHeight;
	/**
	 * Disposal of the previous frame, read by composeFrame; 0 (at the start, or after an image
	 * with no graphic control) leaves the canvas fully transparent.
	 */
	protected int lastDisposal=0;
	//透明颜色
	protected boolean transparency=false;
	protected int delay=0;
	protected int transIndex;
	protected int bgColor;
	//已暂存背景颜色
	protected int saveBgColor;

	public int getFrameCount()
	{
		return frameCount;
	}
	public int getFrameDelay(int n)
	{
		// Returns the frame's delay in ms, or -1 when n is outside 0..frameCount-1; it also
		// overwrites the delay field used while decoding.
		delay=-1;
		if(n>=0)
		{
			if(n<frameCount)
			{
				delay=((GifFrame)frames.elementAt(n)).delay;
			}
		}
		return delay;
	}

	// 解码入口，返回解码状态：0 成功，1 格式错误，2 输入为空
	public int decode(InputStream is)
	{
		// reset clears frames and palettes so the same decoder can take another stream.
		reset();
		if(is!=null)
		{
			input=is;
			readHeader();
			if(!hasError())
			{
				readContents();
				if(frameCount<0)
				{
					status=1;
				}
			}
		}
		else
		{
			status=2;
		}
		try
		{
			// When is is null this throws, and the empty catch absorbs it.
			is.close();
		}
		catch(Exception ex)
		{
		}
		return status;
	}
	//读取各数据块，直到结束标志或出错
	protected void readContents()
	{
		boolean finish=false;
		while(!finish&&!hasError())
		{
			// Block introducers from the GIF standard: 33 starts an extension, 44 an image, 59 the
			// trailer; any other byte, including -1 at end of stream, sets status 1.
			switch(readByte())
			{
			case 33:switch(readByte())
			{
			// Extension labels: 249 graphic control, 255 application, 254 comment, 1 plain text;
			// only the first two are interpreted.
			case 249:
				readGraphicControl();
				break;
			case 255:readBlock();
			String app="";
			// The first sub-block holds the 11-byte application identifier; only NETSCAPE2.0
			// carries a loop count.
			for(int xi=0;xi<11;xi++)
			{
			app+=(char)block[xi];
			}
			if(app.equals("NETSCAPE2.0"))
			{
			readLoopExtension();
			}
			else
			{
			skipBlock();
			}
			break;
			case 254:skipBlock();
			break;
			case 1: skipBlock();
			break;
			default:skipBlock();
			};
			break;
			case 44: readImage();
			break;
			case 59:finish=true;
			break;
			default:
			status=1;
			};
			}
	}
	// 读取循环扩展，取两个字节作为循环次数
	protected void readLoopExtension()
	{
		do
		{
			readBlock();
			// Sub-block id 1 holds a little-endian count; e.g. bytes 1, 5, 0 give loopCount 5.
			if(block[0]==1)
			{
			int b1=((int)block[1])&255;
			int b2=((int)block[2])&255;
			loopCount=(b2<<8)|b1;
			}
		}while((blockSize>0)&&(!hasError()));
	}
	//读取图形控制扩展：处置方式、透明标志、延迟和透明色索引
	protected void readGraphicControl()
	{
		// Skips the size byte; bits 2 to 4 of the packed byte (mask 28) are the disposal method.
		readByte();
		int packed=readByte();
		disposal=(packed&28)>>2;
		// Unspecified disposal is treated as 1, so composeFrame keeps the previous canvas.
		if(disposal==0)
		{
			disposal=1;
		}
		transparency=(packed&1)!=0;
		// The delay field is in hundredths of a second, so 10 becomes 100 ms.
		delay=readShort()*10;
		transIndex=readByte();
		readByte();
	}
	//跳过数据块
	protected void skipBlock()
	{
		do
		{
			readBlock();
		}while(blockSize>0&&!hasError());
	}
	//读取一帧图像
	protected void readImage()
	{
		// readShort yields a negative value if the stream ended, which the check below rejects.
		frameLeft=readShort();
		frameTop=readShort();
		frameWidth=readShort();
		frameHeight=readShort();
		if(frameLeft<0||frameTop<0||frameWidth<0||frameHeight<0
				||(long)frameWidth*frameHeight>Integer.MAX_VALUE)
		{
			status=1;
			return;
		}
		int packed=readByte();
		localColorFlag=(packed&128)!=0;
		// 2 to the power (low three bits + 1); e.g. 3 gives 16 colors.
		localColorSize=(int)Math.pow(2,(packed&7)+1);
		interlaced=(packed&64)!=0;
		if(localColorFlag)
		{
			localColors=readColorTable(localColorSize);
			activeColors=localColors;
		}
		else
		{
			activeColors=globalColors;
			if(bgIndex==transIndex)
			{
				bgColor=0;
			}
		}
		// Rejects a missing palette or a transparent index outside the table.
		if(activeColors==null||(transparency&&(transIndex<0||transIndex>=activeColors.length)))
		{
			status=1;
		}
		if(hasError())
		{
			return;
		}
		int save=0;
		// The transparent entry is zeroed while composing, since composeFrame skips color 0, and
		// restored afterwards because the global table is shared with later frames.
		if(transparency)
		{
		save=activeColors[transIndex];
		activeColors[transIndex]=0;
		}
		decodeImageData();
		skipBlock();
		if(hasError())
		{
			return;
		}
		// Counted before composeFrame, which relies on the new count for disposal 3.
		frameCount++;
		currentFrame=Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
		composeFrame();
		frames.addElement(new GifFrame(currentFrame,delay));
		if(transparency)
			{
			activeColors[transIndex]=save;
			}
			advanceFrameState();
	}
	//保存当前帧状态，并重置图形控制参数
	protected void advanceFrameState()
	{
		// Graphic control only applies to the next image, so the last four resets keep one frame's
		// transparency, delay or palette from carrying into an image that has none.
		lastDisposal=disposal;
		lastFrameLeft=frameLeft;
		lastFrameTop=frameTop;
		lastFrameWidth=frameWidth;
		lastFrameHeight=frameHeight;
		lastFrame=currentFrame;
		saveBgColor=bgColor;
		disposal=0;
		transparency=false;
		delay=0;
		localColors=null;
	}
	//渲染图片到位图上
	protected void composeFrame()
	{
		// The buffer starts as all zeros, i.e. fully transparent.
		int dispose[]=new int[screenWidth*screenHeight];
		if(lastDisposal>0)
		{
			if(lastDisposal==3)
			{
				// Restores from two frames back: with frameCount 3 (current included) n is 1 and
				// getFrame(0) gives the first frame; for the second frame n is 0 and the canvas
				// starts blank.
				int n=frameCount-2;
				if(n>0)
				{
				lastFrame=getFrame(n-1);
				}
				else
				{
					lastFrame=null;
				}
			}
			if(lastFrame!=null)
			{
				lastFrame.getPixels(dispose, 0, screenWidth, 0, 0, screenWidth, screenHeight);
			// Clears the previous frame's rectangle, clipped to the screen, to the saved
			// background, or to transparent when the current frame uses transparency.
			if(lastDisposal==2)
			{
			int c=0;
			if(!transparency)
			{
			c=saveBgColor;
			}
			int left=Math.max(lastFrameLeft,0);
			int right=Math.min(lastFrameLeft+lastFrameWidth,screenWidth);
			for(int i=0;i<lastFrameHeight;i++)
			{
			int y=lastFrameTop+i;
			if(y<0||y>=screenHeight||left>=right)
			{
			continue;
			}
			int n1=y*screenWidth+left;
			int n2=y*screenWidth+right;
			for(int k=n1;k<n2;k++)
			{
			dispose[k]=c;
			}
			}
			}
			}
		}
		int n=0;
		int inc=8;
		int iline=0;
		for(int i=0;i<frameHeight;i++)
		{
			int line=i;
			// Rows arrive in four passes: every 8th from 0, every 8th from 4, every 4th from 2,
			// every 2nd from 1; e.g. height 10 gives 0,8,4,2,6,1,3,5,7,9.
			if(interlaced)
			{
				if(iline>=frameHeight)
				{
					n++;
					switch(n)
					{
					case 1: iline=4; break;
					case 2: iline=2;inc=4; break;
					case 3: iline=1;inc=2; break;
					}
				}
				line=iline;
				iline+=inc;
			}
			line+=frameTop;
			if(line>=0&&line<screenHeight)
			{
				int k=line*screenWidth;
				int dx=k+frameLeft;
				int dlim=dx+frameWidth;
				// Clips at the right screen edge; sx is recomputed per row, so clipped pixels are
				// never read.
				if((k+screenWidth)<dlim)
				{
					dlim=k+screenWidth;
				}
				int sx=i*frameWidth;
				while(dx<dlim)
				{
					int cinc=dx+1;
					int ccf=indexPixels[sx++]&255;
					int color=activeColors[ccf];
					// Palette colors carry alpha 0xFF, so 0 only marks transparent pixels and the
					// canvas beneath shows through.
					if(color!=0)
					{
						dispose[dx]=color;
					}
					dx=cinc;
				}
			}
		}
		currentFrame=Bitmap.createBitmap(dispose, screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
	}
	//获取帧
	public Bitmap getFrame(int n)
	{
		Bitmap im=null;
		if(frameCount<=0)
		{
			return null;
		}
		// e.g. with 5 frames, n 7 gives frame 2.
		n=n%frameCount;
		im=((GifFrame)frames.elementAt(n)).image;
		return im;
	}
	//解码图片数据（LZW）
	protected void decodeImageData()
	{
		int npix=frameWidth*frameHeight;
		// Buffers persist between frames and are only regrown when a frame needs more pixels.
		if(indexPixels==null||indexPixels.length<npix)
		{
			indexPixels=new byte[npix];
		}
		if(prefixTable==null)
		{
			prefixTable=new short[4096];
		}
		if(suffixTable==null)
		{
			suffixTable=new byte[4096];
		}
		if(pixelStack==null)
		{
			pixelStack=new byte[4097];
		}
		int data_size=readByte();
		// Above 11, codes would exceed 12 bits and overflow the 4096-entry tables.
		if(data_size<0||data_size>11)
		{
			status=1;
			return;
		}
		// e.g. data_size 2 gives clear 4, end 5, first free code 6, and 3-bit codes.
		int clear=1<<data_size;
	int end_of_information=clear+1;
	int available=clear+2;
	int old_code=-1;
	int code_size=data_size+1;
	int code_mask=(1<<code_size)-1;
	for(int code=0;code<clear;code++)
	{
	prefixTable[code]=0;
	suffixTable[code]=(byte)code;
	}
	int datum=0;
	int bits=0;
	int count=0;
	int first=0;
	int top=0;
	int pi=0;
	int bi=0;
	for(int i=0;i<npix;)
	{
	// pixelStack holds a decoded string in reverse; a new code is read only when it is empty, and
	// each pass emits one pixel.
	if(top==0)
	{
	// Bits are gathered least significant first across sub-blocks; running out of data ends
	// decoding early.
	if(bits<code_size)
	{
	if(count==0)
	{
	count=readBlock();
	if(count<=0)
	{
	break;
	}
	bi=0;
	}
	datum+=(((int)block[bi])&255)<<bits;
	bits+=8;
	bi++;
	count--;
	continue;
	}
	int code=datum&code_mask;
	datum>>=code_size;
	bits-=code_size;
	// A code beyond the next free slot is invalid and, like end-of-information, stops decoding.
	if((code>available)||(code==end_of_information))
	{
	break;
	}
	if(code==clear)
	{
	code_size=data_size+1;
	code_mask=(1<<code_size)-1;
	available=clear+2;
	old_code=-1;
	continue;
	}
	if(old_code==-1)
	{
	pixelStack[top++]=suffixTable[code];
	old_code=code;
	first=code;
	continue;
	}
	int in_code=code;
	// The code being defined right now: the previous string plus its own first pixel.
	if(code==available)
	{
	pixelStack[top++]=(byte)first;
	code=old_code;
	}
	while(code>clear)
	{
	pixelStack[top++]=suffixTable[code];
	code=prefixTable[code];
	}
	first=((int)suffixTable[code])&255;
	if(available>=4096)
	{
	break;
	}
	pixelStack[top++]=(byte)first;
	prefixTable[available]=(short)old_code;
	suffixTable[available]=(byte)first;
	available++;
	// e.g. width 3, mask 7, available 8 becomes width 4, mask 15.
	if(((available&code_mask)==0)&&(available<4096))
	{
	code_size++;
	code_mask+=available;
	}
	old_code=in_code;
	}
	top--;
	indexPixels[pi++]=pixelStack[top];
	i++;
	}
	// Pixels never produced are set to index 0.
	for(int i=pi;i<npix;i++)
	{
	indexPixels[i]=0;
	}
	}
	//是否出错
	protected boolean hasError()
	{
		return (status!=0);
	}
	//读取块到数组 读出字节放到数组中 返回读出字节数
	protected int readBlock()
	{
		// Loops because InputStream.read may return fewer bytes than asked; a short block sets
		// status 1. Returns 0 for the terminator or at end of stream.
		blockSize=readByte();
		int n=0;
		if(blockSize>0)
		{
			try
			{
				int count=0;
				while(n<blockSize)
				{
				count=input.read(block,n,blockSize-n);
				if(count==-1)
				{
				break;
				}
				n+=count;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			if(n<blockSize)
			{
				status=1;
			}
		}
		return n;
	}
	//重置
	protected void reset()
	{
		status=0;
		frameCount=0;
		frames=new Vector();
		globalColors=null;
		localColors=null;
	}
	protected int[] readColorTable(int ncolors)
	{
		int nbytes=3*ncolors;
		int[] tab=null;
		byte[] c=new byte[nbytes];
		int n=0;
		try
		{
			// A single read returning fewer than 3*ncolors bytes counts as a format error and
			// leaves the table null.
			n=input.read(c);
 		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		if(n<nbytes)
		{
			status=1;
		}
		else
		{
			// Always 256 entries, so every 8-bit index is in range even for smaller palettes.
			tab=new int[256];
			int i=0;
			int j=0;
			while(i<ncolors)
			{
			int r=((int)c[j++])&255;
			int g=((int)c[j++])&255;
			int b=((int)c[j++])&255;
			tab[i++]=0xFF000000|(r<<16)|(g<<8)|b;
			}
		}
		return tab;
	}
	//读一个字节
	protected int readByte()
	{
		int curByte=0;
		try
		{
			// At end of stream this returns -1 without setting status; callers detect it by value.
			curByte=input.read();
		}
		catch(Exception ex)
		{
			status=1;
		}
		return curByte;
	}
	//读两个字节 连接在一起 变成数值
	protected int readShort()
	{
		return readByte()|(readByte()<<8);
	}
	protected int disposal=0;
	protected void readHeader()
	{
		String id="";
		for(int i=0;i<6;i++)
		{
			id+=(char)readByte();
		}
		if(!id.startsWith("GIF"))
		{
			status=1;
			return;
		}
		readScreenDescriptor();
		if(globalColorFlag&&!hasError())
		{
			globalColors=readColorTable(globalColorSize);
			if(globalColors!=null&&bgIndex>=0&&bgIndex<globalColors.length)
			{
				bgColor=globalColors[bgIndex];
			}
		}
	}
	protected void readScreenDescriptor()
	{
		screenWidth=readShort();
		screenHeight=readShort();
		// Rejected because composeFrame allocates a width*height int buffer.
		if(screenWidth<=0||screenHeight<=0
				||(long)screenWidth*screenHeight>Integer.MAX_VALUE)
		{
			status=1;
			return;
		}
		int packed=readByte();
		globalColorFlag=(packed&128)!=0;
		// e.g. low bits 7 give 256 colors.
		globalColorSize=2<<(packed&7);
		bgIndex=readByte();
		pixelAspect=readByte();
	}

}
