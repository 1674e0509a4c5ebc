# Started as `python3 <folder>`: the folder holds this file and the yt_dlp package unpacked from raw/ytdlp.
import yt_dlp

if __name__ == '__main__':
    yt_dlp.main()
