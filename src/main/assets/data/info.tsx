<?xml version="1.0" encoding="UTF-8"?>
<tileset name="info" tilewidth="48" tileheight="48">
<image source="info.png" width="256" height="256"/>
</tileset>
